/*
 * Plain exception with a message and a cause that defaults to null.
 */
package dralalio.launcher.util

class SIException(message: String?, cause: Throwable? = null)
    : Exception(message, cause)
