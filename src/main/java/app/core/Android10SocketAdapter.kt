/*
 * Adapts OkHttp's TLS socket setup to the SSLSockets API that Android offers from API level 29. It
 * reports support, recognises sockets that SSLSockets can handle, turns on session tickets, sets
 * the ALPN protocol list and reads back the negotiated protocol. buildIfSupported is the entry
 * point: it returns an instance only when that API level is present, otherwise null.
 */
package app.core

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.SocketAdapter

@SuppressLint("NewApi")
internal class Android10SocketAdapter : SocketAdapter {

    override fun isSupported(): Boolean = Companion.isSupported()

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return SSLSockets.isSupportedSocket(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val protocol = sslSocket.applicationProtocol
        return when (protocol) {
            // The socket reports null before the handshake and an empty string when no protocol
            // was agreed, and both become null here.
            null, "" -> null
            else -> protocol
        }
    }

    @SuppressLint("NewApi")
    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        try {
            SSLSockets.setUseSessionTickets(sslSocket, true)

            val sslParameters = sslSocket.sslParameters
            // The list must go on a copy of the parameters and then be written back, because
            // changes to the returned object do not reach the socket until it is set again.
            sslParameters.applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
            sslSocket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // An IllegalArgumentException from the platform call is rethrown as IOException so the
            // caller sees it as an ordinary connection failure.
            throw IOException("Android internal error", iae)
        }
    }

    companion object {
        fun isSupported(): Boolean = Platform.isAndroid && Build.VERSION.SDK_INT >= 29

        fun buildIfSupported(): SocketAdapter? {
            return if (isSupported()) {
                Android10SocketAdapter()
            } else {
                null
            }
        }
    }
}
