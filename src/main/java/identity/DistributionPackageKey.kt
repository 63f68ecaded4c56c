package identity

/** The pass key that opens a distribution. */
data class DistributionPackageKey(val value: String)
