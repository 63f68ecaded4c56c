package loader

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import app.core.ApiResult
import app.model.AppPackageStore
import app.terms.AppListApi
import app.terms.ServiceRegistry
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.v1.ApiResponse
import http.auth.RequestContext
import java.io.IOException
import retrofit2.Call

/**
 * Loads a revision of an owner's app from the server ([revisionId], or the newest one when 0) and
 * saves it in the package store. [installedPackage] is then the store's record of that package on
 * the device. A failed load gives null, with the server's message in [errorMessage].
 */
open class PackageLoader(
    context: Context,
    private val authorId: String?,
    private val packageName: String?,
    private val revisionId: Int,
    from: String?,
    loginUser: String?,
) : AsyncTaskLoader<AppPackage>(context) {
    protected val appService: AppListApi = ServiceRegistry.get(AppListApi::class.java)
    protected val appPackageStore: AppPackageStore = AppPackageStore.getInstance(context)
    protected val requestContext = RequestContext("<legacy>")

    var errorMessage: String? = null
        protected set
    var installedPackage: AppPackage? = null
        protected set

    override fun onStartLoading() = forceLoad()

    override fun loadInBackground(): AppPackage? {
        val owner = authorId ?: return null
        val name = packageName ?: return null
        val appPackage = if (revisionId > 0) {
            execute(appService.fetchBinary(owner, name, revisionId, requestContext))
        } else {
            execute(appService.fetchBinariesWithPaging(owner, name, 1, requestContext))?.entries?.firstOrNull()
        } ?: return null
        appPackageStore.saveToDatabase(appPackage, null)
        installedPackage = findInstalledPackage(appPackage)
        return appPackage
    }

    /** The store's record of the package on the device, or of [appPackage] when none is installed. */
    protected fun findInstalledPackage(appPackage: AppPackage): AppPackage? =
        (appPackageStore.findInstalled(appPackage.packageName, appPackage.appOwner.name)
            ?: appPackageStore.findPackage(appPackage.appOwner.name, appPackage.packageName, appPackage.distributionId))
            ?.also { appPackageStore.refreshFromPackageManager(it) }

    protected fun <T> execute(call: Call<ApiResponse<T>>): T? = try {
        val result = ApiResult.fromRaw(call.execute())
        errorMessage = result.error?.message
        result.response?.results
    } catch (e: IOException) {
        errorMessage = e.message
        null
    }
}
