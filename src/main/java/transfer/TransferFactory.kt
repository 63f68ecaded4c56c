package transfer

import android.os.Build
import app.deploy.BaseAttributeSet
import app.deploy.PackageAttributeSet

/**
 * One rule of a transfer (an install over the package on the device): decides for the target
 * package, or gives null to leave it to the next rule.
 */
interface TransferFactory {
    fun transfer(targetPackageAttributeSet: BaseAttributeSet): TransferResult?

    /** Makes the rule from the package on the device (null when none), or null when it does not apply. */
    interface Factory<T : TransferFactory> {
        fun create(attributeSource: PackageAttributeSet?): T?
    }
}

/** A result that ends the transfer for good. */
interface TransferCompletable

/** A result that moves the package to another owner or distribution: the download goes on. */
interface TransferTarget

/** The device's API level as the factories see it. */
internal fun sdkIntOf(factory: TransferFactory.Factory<*>): Int = Build.VERSION.SDK_INT
