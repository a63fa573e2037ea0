package app.core

import java.io.IOException

/**
 * Reports a RemoteCall's outcome, either as an IOException or as a RemoteResponse.
 */
interface ResponseCallback {
    fun onFailure(call: RemoteCall, e: IOException)
    fun onResponse(call: RemoteCall, response: RemoteResponse)
}
