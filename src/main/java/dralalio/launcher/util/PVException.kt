/*
 * Wraps a failure with a numeric code and optional build info. Code 0 means success, and six
 * listed codes mean a retry is possible.
 */
package dralalio.launcher.util

import app.core.BuildInfo

class PVException(val errorCode: Int, val detail: BuildInfo?, e: Throwable?): Exception("Error code $errorCode" + (e?.message?.let { ": $it" } ?: ": No message attached."), e) {
   
    val isRetryable = errorCode in arrayOf(7, 4, 2, 3, 9, 10)

    val isSuccess = errorCode == 0
}
