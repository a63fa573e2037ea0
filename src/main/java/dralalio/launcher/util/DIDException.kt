package dralalio.launcher.util

/**
 * The JWT was issued for another device.
 */
class DIDException : Exception("JWT did mismatch.")
