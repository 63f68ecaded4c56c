package identity

import kotlinx.parcelize.Parcelize

/** A revision of an owner's app. */
@Parcelize
data class BinaryLink(val binary: BinaryListArgs, val revision: Int) : PackageIdentity()
