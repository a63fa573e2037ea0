/*
 * Marks whether a failed server connection may be retried. The default message includes the
 * cause's message when there is one.
 */
package dralalio.launcher.util

open class ServerConnectionException(
        val isRetryable: Boolean,
        cause: Throwable? = null,
        message: String? = "Server connection exception: ${cause?.message ?: "no cause message"}"
) : Exception(message, cause)
