package loader

import android.content.Context
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.Distribution

/**
 * Loads a distribution and its app from the server (with [passKey] when it needs one) and saves
 * them in the package store; see [PackageLoader].
 */
class DistributionPackageLoader(
    context: Context,
    private val distributionId: String?,
    private val passKey: String?,
) : PackageLoader(context, null, null, 0, null, null) {
    var distribution: Distribution? = null
        private set

    override fun loadInBackground(): AppPackage? {
        val distribution = execute(appService.fetchDistribution(distributionId ?: return null, passKey, requestContext)) ?: return null
        val appPackage = distribution.application
        appPackageStore.saveToDatabase(appPackage, distribution)
        this.distribution = distribution
        installedPackage = findInstalledPackage(appPackage)
        return appPackage
    }
}
