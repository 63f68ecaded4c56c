/*
 * Picks a transfer result by trying factories in list order against the stored attribute source
 * and keeping the first non-null one.
 */
package transfer

import app.deploy.BaseAttributeSet
import app.deploy.PackageAttributeSet

/**
 * Resolves a transfer result for a package attribute set by trying the factories in order.
 */
class TransferResolver(private val attributeSource: PackageAttributeSet?) {
    companion object {
        private val defaultFactories = listOf(
            ProviderFactory.Factory,
            ManagedFactory.Factory,
            ContextFactory.Factory,
            MinSdkFactory.Provider,
            LegacyFactory.Factory
        )
    }

    fun resolve(
        packageAttributeSet: BaseAttributeSet,
        factories: List<TransferFactory.Factory<*>> = defaultFactories
    ): TransferResult? {
        // An empty list throws IllegalStateException. A factory whose create or transfer yields
        // null is skipped, and null comes back if all of them do.
        check(factories.isNotEmpty())
        return factories.firstNotNullOfOrNull { factory ->
            factory.create(attributeSource)?.transfer(packageAttributeSet)
        }
    }
}
