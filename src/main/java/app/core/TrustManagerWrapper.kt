/*
 * Lets OkHttp clean a server certificate chain by delegating to Android's
 * X509TrustManagerExtensions, which returns the verified chain for the hostname. Trust failures
 * surface as SSLPeerUnverifiedException, and two wrappers are equal exactly when they wrap the
 * same trust manager instance.
 */
package app.core

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

/**
 * Cleans certificate chains with [X509TrustManagerExtensions].
 */
class TrustManagerWrapper(
        private val trustManager: X509TrustManager,
        private val extensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {

    @Suppress("UNCHECKED_CAST")
    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        val certsArray = (chain as List<X509Certificate>).toTypedArray()

        try {
            // The auth type is fixed to "RSA" for every chain.
            return extensions.checkServerTrusted(certsArray, "RSA", hostname)
        } catch (e: CertificateException) {
            // Rethrown as SSLPeerUnverifiedException with the original failure kept as its cause.
            val exception = SSLPeerUnverifiedException(e.message)
            exception.initCause(e)
            throw exception
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is TrustManagerWrapper
                && other.trustManager === trustManager
    }

    /**
     * The identity hash matches the identity comparison in equals.
     */
    override fun hashCode(): Int {
        return System.identityHashCode(trustManager)
    }

    companion object Factory {
        /**
         * Returns null if a [TrustManagerWrapper] cannot be created on this platform.
         */
        fun create(trustManager: X509TrustManager): TrustManagerWrapper? {
            // An IllegalArgumentException from the extensions constructor yields null instead of a
            // wrapper.
            return try {
                val extensions = X509TrustManagerExtensions(trustManager)
                TrustManagerWrapper(trustManager, extensions)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
