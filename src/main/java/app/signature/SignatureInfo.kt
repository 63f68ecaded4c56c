package app.signature

import android.content.pm.Signature

/** The signing certificates read from a package, or why there are none. */
sealed class SignatureInfo {
    sealed class Present(val signatures: Array<Signature>, val pastSignatures: Array<Signature>) : SignatureInfo()

    class Signed(signatures: Array<Signature>, pastSignatures: Array<Signature>) : Present(signatures, pastSignatures)

    /** The package data was read but holds no signature. */
    object Unsigned : SignatureInfo()

    /** The package data could not be read. */
    object Unavailable : SignatureInfo()
}
