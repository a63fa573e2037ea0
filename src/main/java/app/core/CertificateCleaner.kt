package app.core

import java.security.cert.X509Certificate

/**
 * The signature allows no null input or result.
 */
interface CertificateCleaner {
    /** Returns the certificate that corresponds to [certificate]. */
    fun clean(certificate: X509Certificate): X509Certificate
}
