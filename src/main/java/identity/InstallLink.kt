package identity

import kotlinx.parcelize.Parcelize

/** The package of a distribution. */
@Parcelize
data class InstallLink(val distribution: DistributionKey) : PackageIdentity()
