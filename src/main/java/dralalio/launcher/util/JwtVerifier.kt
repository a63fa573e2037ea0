/*
 * Checks a JWT against the caller's key in a fixed order: the did claim must equal key.did, the
 * issuer must be the fixed backend name, and then the signature must verify. Each failure throws
 * DIDException or SIException, and on success the same JWT is returned.
 */
package dralalio.launcher.util

import android.util.Base64
import app.core.SignatureVerifier
import com.auth0.android.jwt.JWT

@Throws(DIDException::class, SIException::class)
fun verifyJwt(jwt: JWT, key: SignatureVerifier.Callback): JWT {
    if (getDID(jwt) != key.did) {
        throw DIDException()
    }
    if (jwt.issuer != "launcher-backend") {
        throw SIException("issuer invalid.")
    }
    val accessTokenString = jwt.toString()
    val lastDotPos = accessTokenString.lastIndexOf('.')
    if (lastDotPos < 0) {
        throw SIException("JWT invalid.")
    }
    val decodedSignature: ByteArray
    try {
        // JWS signatures are unpadded base64url, hence the flags; a malformed value is rethrown as
        // SIException and keeps the cause.
        decodedSignature = Base64.decode(jwt.signature, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    } catch (e: IllegalArgumentException) {
        throw SIException("Received bytes didn't correspond to a valid Base64 encoded string.", e)
    }
    // The signature covers the header and payload, i.e. everything before the last dot
    val verified = SignatureVerifier.verify(
            key.publicKey,
            jwt.toString().substring(0, lastDotPos).toByteArray(Charsets.UTF_8),
            decodedSignature)
    if (!verified) {
        throw SIException("Signature verification failed.")
    }
    return jwt
}

fun getDID(jwt: JWT) = jwt.getClaim("did").asString()
