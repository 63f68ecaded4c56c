/*
 * Outcomes a transfer factory can return; the two data classes carry a source, whether it came
 * from a distribution, and an owner name or distribution id.
 */
package transfer

sealed class TransferResult {
    object Unchanged : TransferResult()
    object Failed : TransferResult()
    object Completed : TransferResult(), TransferCompletable
    data class TransferAppOwner(
        val from: String,
        val isFromDistribution: Boolean,
        val toAppOwnerName: String
    ) : TransferResult(), TransferTarget
    data class TransferDistribution(
        val from: String,
        val isFromDistribution: Boolean,
        val toDistributionId: String
    ) : TransferResult(), TransferTarget
    object Skipped : TransferResult()
}
