package app.core

import app.core.NtYAgQzrT5qOE7kinl9l
import app.core.eKBTGzs1EK81F
import java.net.Proxy

object HttpRequestFormatter {
    /**
     * The full URL is sent only when the proxy type is HTTP and the request's check returns false.
     * Every other case sends the path form.
     */
    private fun useAbsoluteUri(request: NtYAgQzrT5qOE7kinl9l, type: Proxy.Type): Boolean {
        return !request.gYSyq1UKLNcKKvtz() && type == Proxy.Type.HTTP
    }

    fun requestLine(request: NtYAgQzrT5qOE7kinl9l, type: Proxy.Type): String {
        val builder = StringBuilder()
        builder.append(request.VaZnf0UaDMyxXizRk3ps2nCK())
        builder.append(' ')
        if (useAbsoluteUri(request, type)) {
            builder.append(request.WGGcDttCkWwKvcRu12rxE())
        } else {
            builder.append(requestTarget(request.WGGcDttCkWwKvcRu12rxE()))
        }
        // The result looks like "GET /a/b?x=1 HTTP/1.1".
        return builder.append(" HTTP/1.1").toString()
    }

    fun requestTarget(url: eKBTGzs1EK81F): String {
        val path = url.pqaBPk2cDUkILBuJdzQ()
        val query = url.gYSyq1UKLNcKKvtz()
        // '?' is added only when a query exists. A null query yields the bare path.
        if (query != null) {
            val queryPath = path

            return "$queryPath?$query"
        }

        return path
    }
}
