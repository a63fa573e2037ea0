package app.core

import java.io.IOException
import okhttp3.Response

/**
 * Reports a RemoteCall's outcome, either as an IOException or as a Response.
 */
interface ResponseCallback {
    fun onFailure(call: RemoteCall, e: IOException)
    fun onResponse(call: RemoteCall, response: Response)
}
