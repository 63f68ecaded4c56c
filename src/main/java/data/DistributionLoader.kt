package data

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import app.account.AccountManager
import app.core.ApiResult
import app.terms.AppListApi
import app.terms.ServiceRegistry
import com.zenvevex.api.entity.v1.AvailableDistributionsResponse
import http.auth.RequestContext
import java.io.IOException

/** Loads the distributions of an owner's app that the account can reach; null when the server could not be asked. */
class DistributionLoader(context: Context, private val owner: String, private val packageName: String) :
    AsyncTaskLoader<AvailableDistributionsResponse>(context) {
    private val requestContext = RequestContext(AccountManager.get(context).currentAccount?.accountId)

    override fun onStartLoading() = forceLoad()

    override fun loadInBackground(): AvailableDistributionsResponse? = try {
        val call = ServiceRegistry.get(AppListApi::class.java).fetchAvailableDistributions(owner, packageName, requestContext)
        ApiResult.fromRaw(call.execute()).response?.results
    } catch (e: IOException) {
        null
    }
}
