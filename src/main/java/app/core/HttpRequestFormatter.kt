/*
 * Formats the HTTP/1.1 request line for an OkHttp Request, putting either the full URL or only the
 * path and query after the method, depending on the proxy type.
 */
package app.core

import okhttp3.HttpUrl
import okhttp3.Request
import java.net.Proxy

object HttpRequestFormatter {
    /**
     * Only plain http through an HTTP proxy sends the full URL, because HTTPS through a proxy is
     * tunnelled.
     */
    private fun useAbsoluteUri(request: Request, type: Proxy.Type): Boolean {
        return !request.isHttps && type == Proxy.Type.HTTP
    }

    fun requestLine(request: Request, type: Proxy.Type): String {
        val builder = StringBuilder()
        builder.append(request.method)
        builder.append(' ')
        if (useAbsoluteUri(request, type)) {
            builder.append(request.url)
        } else {
            builder.append(requestTarget(request.url))
        }
        return builder.append(" HTTP/1.1").toString()
    }

    fun requestTarget(url: HttpUrl): String {
        val path = url.encodedPath
        val query = url.encodedQuery
        if (query != null) {
            // E.g. path /a with query x=1 gives /a?x=1, and a present but empty query gives /a?.
            return "$path?$query"
        }

        return path
    }
}
