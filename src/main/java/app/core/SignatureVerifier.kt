package app.core

import java.security.PublicKey
import java.security.Signature

/**
 * Checks a JWT's RS256 signature against the backend's public key.
 */
object SignatureVerifier {
    class Callback(val did: String?, val publicKey: PublicKey)

    fun verify(publicKey: PublicKey, data: ByteArray, signature: ByteArray): Boolean =
        Signature.getInstance("SHA256withRSA").run {
            initVerify(publicKey)
            update(data)
            verify(signature)
        }
}
