package identity

/**
 * The key of a stored package entry: owner and package, and the distribution when there is one.
 */
data class PackageEntryKey(val app: BinaryListArgs, val distribution: DistributionKey?) {
    fun toLogString(): String = "${app.ownerName}/${app.appName}/${distribution?.id}"
}
