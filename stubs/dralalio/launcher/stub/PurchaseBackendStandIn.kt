// Stand-in for the launcher's purchase verification backend, which is not reachable from here: a
// tiny HTTP server on loopback that refuses every purchase (403). The program starts it when the
// setting PURCHASE_BACKEND_URL is "loopback", its default; tests may start it themselves.
package dralalio.launcher.stub

object PurchaseBackendStandIn {
    private var server: LoopbackServer? = null

    /** Starts the server once; returns its address. */
    @Synchronized
    fun start(): String {
        val s = server ?: LoopbackServer("purchase-backend-stand-in") { _, _ -> LoopbackServer.Response("403 Forbidden") }.also { server = it }
        return "http://127.0.0.1:${s.port}/purchases/verify"
    }
}
