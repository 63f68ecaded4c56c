package identity

import android.os.Parcelable
import com.zenvevex.api.entity.AppPackage

/**
 * Names the package an event is about: an [InstallLink] for a package of a distribution, a
 * [BinaryLink] for a revision of an owner's app.
 */
sealed class PackageIdentity : Parcelable

/** The identity of [this]: by distribution when it has one, else by owner, package and revision. */
val AppPackage.packageKey: PackageIdentity
    get() = distributionId?.let { InstallLink(DistributionKey(it)) }
        ?: BinaryLink(BinaryListArgs(appOwner.name, packageName), revision)
