/*
 * Runs login and logout against SessionApi and applies the outcome on the device. Each call goes
 * through await; only a success updates AccountManager, sends a broadcast and enqueues
 * SyncPackageWorker. Failures pass through with their code. Logout also clears unbound packages
 * and cached files.
 */
package app.terms

import android.content.Context
import app.account.AccountManager
import app.broadcast.AccountBroadcasts
import app.model.AppPackageStore
import com.zenvevex.worker.SyncPackageWorker
import http.auth.RequestContext
import java.util.Locale

class SessionApiClient(
    private val appContext: Context,
    private val accountManager: AccountManager = AccountManager.get(appContext)
) {
    companion object {
        /**
         * Matches, lowercased under Locale.US, the two server messages meaning the session is
         * already gone; doLogout treats such failures as success.
         */
        private fun ApiError.isSessionErrorMessage(): Boolean {
            val message = this.message.lowercase(Locale.US)
            return "you are not authenticated" in message ||
                "you are not using this device" in message
        }
    }

    private val api: SessionApi = ServiceRegistry.get(SessionApi::class.java)

    /**
     * ログインを実行
     *
     * @return ログイン結果
     */
    suspend fun doLogin(
        accountId: String = "<legacy>",
        loginToken: String
    ): ApiResult<Unit> {
        // Only the default "<legacy>" id passes; any other id throws IllegalStateException before
        // a request is sent.
        check(accountId == "<legacy>") { "Non legacy account id is not supported yet" }

        return when (val result = await(api.login(loginToken, RequestContext.empty))) {
            is ApiFailure -> ApiFailure(result.error, result.code)
            is AuthFailure -> AuthFailure(result.state)
            is ApiSuccess -> {
                // The returned user and apiToken are stored under accountId before the login
                // broadcast and the sync are started.
                val response = result.value.results
                accountManager.login(accountId, response.user, response.apiToken)
                // Token login has no credentials, so the broadcast gets null for email and
                // password.
                AccountBroadcasts.broadcastLogin(appContext, null, null)
                SyncPackageWorker.enqueue(appContext)
                ApiSuccess(Unit, result.code)
            }
        }
    }

    /**
     * メールアドレスとパスワードからログインを実行
     *
     * @param email メールアドレス
     * @param password パスワード
     * @return ログイン結果
     */
    suspend fun doLogin(
        accountId: String = "<legacy>",
        email: String,
        password: String
    ): ApiResult<Unit> {
        // Unlike the token overload, this one does not check accountId.
        return when (val result = await(api.login(email, password, RequestContext.empty))) {
            is ApiFailure -> ApiFailure(result.error, result.code)
            is AuthFailure -> AuthFailure(result.state)
            is ApiSuccess -> {
                val response = result.value.results
                accountManager.login(accountId, response.user, response.apiToken)

                AccountBroadcasts.broadcastLogin(appContext, email, password)
                SyncPackageWorker.enqueue(appContext)
                ApiSuccess(Unit, result.code)
            }
        }
    }

    /**
     * ログアウト関数を実行
     * @param accountId ログアウト対象のアカウントID
     * @return ログアウト結果
     */
    suspend fun doLogout(
        accountId: String = accountManager.currentAccount?.accountId ?: ""
    ): ApiResult<Unit> {
        // The default is the current account's id, or "" when there is none; anything but
        // "<legacy>" throws IllegalStateException.
        check(accountId == "<legacy>") {
            "Non legacy account id is not supported yet: accountId='$accountId'"
        }

        // 認証エラーの場合はログアウト成功として扱う
        val recovered: ApiResult<Unit> = when (val result = awaitAsUnit(api.logout(RequestContext(accountId)))) {
            is ApiFailure ->
                if (result.code == 401 || result.error.isSessionErrorMessage()) ApiSuccess(Unit, 200)
                else result
            is AuthFailure, is ApiSuccess -> result
        }

        // A 401, or a failure such as a 403 whose message contains "You are not authenticated",
        // arrives here as ApiSuccess with code 200.
        return when (recovered) {
            is ApiFailure -> ApiFailure(recovered.error, recovered.code)
            is AuthFailure -> AuthFailure(recovered.state)
            is ApiSuccess -> {
                // Cleanup runs only on success or a recovered session error. An AuthFailure from a
                // network error, or any other failure, leaves the account stored.
                accountManager.removeAccount(accountId)

                AccountBroadcasts.broadcastLogout(appContext)
                val appPackageStore = AppPackageStore(appContext)
                appPackageStore.removeUnbound()
                appPackageStore.deleteCachedFiles()
                SyncPackageWorker.enqueue(appContext)
                ApiSuccess(Unit, recovered.code)
            }
        }
    }
}
