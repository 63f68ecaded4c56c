package identity

import com.zenvevex.api.entity.AppPackage

/**
 * The key of a stored package entry: owner and package, and the distribution when there is one.
 */
data class PackageEntryKey(val app: BinaryListArgs, val distribution: DistributionKey?) {
    fun toLogString(): String = "${app.ownerName}/${app.appName}/${distribution?.id}"
}

/** The key of the entry [this] is stored under. */
val AppPackage.key: PackageEntryKey
    get() = PackageEntryKey(BinaryListArgs(appOwner.name, packageName), distributionId?.let { DistributionKey(it) })
