package transfer

import app.deploy.BaseAttributeSet
import app.deploy.DistributionAttributeSet
import app.deploy.PackageAttributeSet

/**
 * Moves a package installed through ZenveVex to the target's distribution, or to the target's
 * owner when the target has no distribution. A target of the same owner and distribution gives
 * null.
 */
class ContextFactory(private val source: DistributionAttributeSet) : TransferFactory {
    override fun transfer(targetPackageAttributeSet: BaseAttributeSet): TransferResult? {
        val target = targetPackageAttributeSet as? DistributionAttributeSet ?: return null
        val fromDistribution = source.distributionId() != null
        val from = source.distributionId() ?: source.appOwnerName()
        val toDistribution = target.distributionId()
        return when {
            toDistribution != null && toDistribution != source.distributionId() ->
                TransferResult.TransferDistribution(from, fromDistribution, toDistribution)
            toDistribution == null && (fromDistribution || target.appOwnerName() != source.appOwnerName()) ->
                TransferResult.TransferAppOwner(from, fromDistribution, target.appOwnerName())
            else -> null
        }
    }

    object Factory : TransferFactory.Factory<ContextFactory> {
        override fun create(attributeSource: PackageAttributeSet?): ContextFactory? =
            (attributeSource as? DistributionAttributeSet)?.let { ContextFactory(it) }
    }
}
