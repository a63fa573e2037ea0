package app.core

import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Address

/**
 * The concrete route used by a connection to reach a target server.
 *
 * @param address the [Address] that describes the connection to the target server.
 * @param proxy the proxy to be used to establish this connection.
 * @param socketAddress the target address for the underlying IP connection.
 */
class Route(
    /** Returns the address of this route. */
    val address: Address,

    /** Returns the [Proxy] of this route. */
    val proxy: Proxy,

    /** Returns the socket's address. */
    val socketAddress: InetSocketAddress,
) {

    /**
     * Equality compares address, proxy and socket address; hashCode below must combine the same
     * three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Route) {
            return other.address == address && other.proxy == proxy && other.socketAddress == socketAddress
        }
        return false
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    /** Returns true if this route has an SSL socket factory and goes through an HTTP proxy. */
    fun usesTunnel(): Boolean {
        // Only TLS traffic through an HTTP proxy tunnels; direct and SOCKS proxies never do.
        return address.sslSocketFactory != null && proxy.type() === Proxy.Type.HTTP
    }

    override fun toString(): String {
        // Prints only the socket address, so routes differing by proxy can look identical.
        return "Route{$socketAddress}"
    }
}
