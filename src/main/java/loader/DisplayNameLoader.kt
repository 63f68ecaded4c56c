package loader

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import app.account.AccountManager
import app.core.ApiResult
import app.core.DistributionPrefs
import app.terms.AppListApi
import app.terms.ServiceRegistry
import com.zenvevex.api.entity.ResultMessage
import http.auth.RequestContext
import java.io.IOException

/**
 * Joins the distribution again under the new display name; once the server takes it, the name and the identity it
 * gave are stored for the distribution. A refused or failed request gives null, with the reason in [errorMessage].
 */
class DisplayNameLoader(context: Context, private val distributionId: String?, private val displayName: String?) :
    AsyncTaskLoader<ResultMessage>(context) {
    private val requestContext = RequestContext(AccountManager.get(context).currentAccount?.accountId)

    var errorMessage: String? = null
        private set

    override fun onStartLoading() = forceLoad()

    override fun loadInBackground(): ResultMessage? {
        val id = distributionId ?: return null
        val name = displayName ?: return null
        return try {
            @Suppress("DEPRECATION")
            val call = ServiceRegistry.get(AppListApi::class.java)
                .joinDistribution(id, name, DistributionPrefs.getKey(context, id), requestContext)
            val result = ApiResult.fromRaw(call.execute())
            errorMessage = result.error?.message
            result.response?.results?.let { joined ->
                DistributionPrefs.setName(context, id, name)
                DistributionPrefs.setIdentity(context, id, joined.identifier)
                ResultMessage(joined.message)
            }
        } catch (e: IOException) {
            errorMessage = e.message
            null
        }
    }
}
