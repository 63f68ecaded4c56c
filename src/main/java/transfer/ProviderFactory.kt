package transfer

import app.deploy.BaseAttributeSet
import app.deploy.PackageAttributeSet

/**
 * Completes (ends) a transfer whose package needs a newer Android than the device's [sdkInt].
 */
class ProviderFactory(private val sdkInt: Int) : TransferFactory {
    override fun transfer(targetPackageAttributeSet: BaseAttributeSet): TransferResult? =
        targetPackageAttributeSet.minSdkVersion()?.takeIf { it > sdkInt }?.let { TransferResult.Completed }

    object Factory : TransferFactory.Factory<ProviderFactory> {
        override fun create(attributeSource: PackageAttributeSet?): ProviderFactory = ProviderFactory(sdkIntOf(this))
    }
}
