package app.core

import java.security.PublicKey
import java.security.Signature

/**
 * Checks a JWT's RS256 signature against the backend's public key; without a key nothing checks out.
 */
object SignatureVerifier {
    class Callback(val did: String?, val publicKey: PublicKey?)

    fun verify(publicKey: PublicKey?, data: ByteArray, signature: ByteArray): Boolean =
        publicKey != null && Signature.getInstance("SHA256withRSA").run {
            initVerify(publicKey)
            update(data)
            verify(signature)
        }
}
