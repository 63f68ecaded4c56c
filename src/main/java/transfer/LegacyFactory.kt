package transfer

import app.deploy.BaseAttributeSet
import app.deploy.PackageAttributeSet

/**
 * Skips a target older than the installed package (a lower version code): the system would
 * refuse the downgrade.
 */
class LegacyFactory(private val installedVersionCode: Long) : TransferFactory {
    override fun transfer(targetPackageAttributeSet: BaseAttributeSet): TransferResult? =
        if (targetPackageAttributeSet.versionCode() < installedVersionCode) TransferResult.Skipped else null

    object Factory : TransferFactory.Factory<LegacyFactory> {
        override fun create(attributeSource: PackageAttributeSet?): LegacyFactory? =
            attributeSource?.let { LegacyFactory(it.versionCode()) }
    }
}
