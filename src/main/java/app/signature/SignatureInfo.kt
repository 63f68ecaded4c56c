package app.signature

import android.content.pm.Signature

/**
 * What the package manager told about a package's signers.
 */
sealed class SignatureInfo {
    /** The current signers and, for a single signer, its past certificates. */
    class Signed(val signatures: Array<Signature>, val pastSignatures: Array<Signature>) : SignatureInfo()

    /** The package data was read but carries no signer. */
    object Unsigned : SignatureInfo()

    /** The package data could not be read. */
    object Unavailable : SignatureInfo()
}
