package transfer

import app.deploy.BaseAttributeSet
import app.deploy.PackageAttributeSet

/**
 * Leaves the installed package unchanged when none of its signatures is one the target trusts: the
 * system would refuse the update.
 */
class ManagedFactory(private val installedSignatures: List<String>) : TransferFactory {
    override fun transfer(targetPackageAttributeSet: BaseAttributeSet): TransferResult? =
        if (installedSignatures.any { it in targetPackageAttributeSet.trustableSha1Signatures() }) null else TransferResult.Unchanged

    object Factory : TransferFactory.Factory<ManagedFactory> {
        // Only an installed package with known signatures.
        override fun create(attributeSource: PackageAttributeSet?): ManagedFactory? =
            attributeSource?.contentsSha1Signatures()?.takeIf { it.isNotEmpty() }?.let { ManagedFactory(it) }
    }
}
