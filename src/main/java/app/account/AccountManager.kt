/*
 * Keeps the app's signed-in user sessions in a map keyed by account id, tracks which one is
 * selected, and publishes every add, update, delete, load and switch as an AccountState on a
 * StateFlow. Only the "<legacy>" id passes the checks here, backed by LegacyAccountStore.
 * Selecting a session stops the previously selected one and resumes the new one. Each stored
 * session gets a lifecycle observer that pushes the user's name to Sentry and Crashlytics on
 * resume and clears it on stop. Factory keeps one process-wide instance.
 */
package app.account

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.extensions.LifecycleExtensionsKt.observeEvent
import com.zenvevex.api.entity.User
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import io.sentry.Sentry
import io.sentry.protocol.User as SentryUser
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import logging.AppLogHub

class AccountManager(private val context: Context) : AccountTokens {
    /**
     * なにかしらのライフサイクルイベントに応じて変化する
     */
    sealed class AccountState {
        /**
         * accountId で指定されたインスタンスが生成され、アプリケーションプロセス上で再利用されつづける
         */
        data class AccountCreated(val accountId: String) : AccountState()

        /**
         * accountId で指定されたインスタンスが変更された（主にユーザー情報など）
         */
        data class AccountRevised(val accountId: String) : AccountState()

        /**
         * accountId で指定されたインスタンスが削除された
         */
        data class AccountDeleted(val accountId: String) : AccountState()

        /**
         * accountId で指定されたインスタンスが　currentAccount として選択された
         */
        data class AccountLoaded(val accountId: String?) : AccountState()

        /**
         * 選択されたアカウントが変更された
         */
        data class AccountChanged(val fromAccountId: String?, val toAccountId: String) : AccountState()
    }

    /**
     * Owns the sessions: login and init add them, removeAccount takes them out, and the
     * ConcurrentHashMap lets login's putIfAbsent resolve concurrent creation.
     */
    private val clients = ConcurrentHashMap<String, UserSession>()
    private val mutableState: MutableStateFlow<AccountState?> = MutableStateFlow(null)

    /**
     * Only an id; currentAccount looks it up again on each read, so it yields null once
     * removeAccount has dropped that id.
     */
    private var currentId: String? = null
    val currentAccount: Account?
        get() = currentId?.let { clients[it] }

    /**
     * Read-only view of mutableState; it starts as null until the first selectAccount or login
     * emits.
     */
    val accountState: StateFlow<AccountState?> = mutableState.asStateFlow()

    /**
     * Only a store holding both a non-empty user and a non-empty token is put in the map, so a
     * fresh install starts with no sessions.
     */
    init {
        // 保存済みのアカウントがあれば再利用する
        LegacyAccountStore(context)
            .takeIf { it.hasStoredCredentials() }
            ?.let { instance ->
                addCrashReportObserver(instance)
                clients.put("<legacy>", instance)
            }
    }

    /**
     * Returns the session for id, or null if none is stored, and always emits a state even when id
     * is already selected.
     */
    fun selectAccount(id: String): Account? {
        // FIXME: そのうち多アカウント対応が来る
        check(id == "<legacy>") { "not yet implemented" }

        val previousId = currentId

        // Re-selecting the same id skips the stop, so a selected session is never stopped and
        // resumed in the same call.
        if (previousId != id) {
            // アカウントを変え、不要になったインスタンスを停止する
            previousId?.also { clients[previousId]?.stopAsync() }
            currentId = id
        }

        // 初回は AccountLoaded、以降は AccountChanged として通知する
        return clients[id]
            .also { client ->
                client?.resumeAsync()

                // The choice depends on the current state, not on currentId: with state null the
                // first call emits AccountLoaded("<legacy>"), or AccountLoaded(null) if no session
                // exists; after any emission, including one from login, it emits
                // AccountChanged(previousId, id).
                mutableState.getAndUpdate { s ->
                    s?.let { AccountState.AccountChanged(previousId, id) }
                        ?: AccountState.AccountLoaded(client?.let { id })
                }
            }
    }

    /**
     * Does nothing, and emits nothing, when id has no session.
     */
    fun removeAccount(id: String) {
        // FIXME: そのうち多アカウント対応が来る
        check(id == "<legacy>") { "not yet implemented" }

        // The map entry is removed before the credentials are cleared, so lookups here stop
        // finding the session right away.
        clients.remove(id)
            ?.let {
                // 認証情報を削除
                it.clearCredentials()
                // 関連リソースの破棄
                it.destroyAsync()
                mutableState.value = AccountState.AccountDeleted(id)
            }
    }

    /**
     * Null when no session is stored; a stored session whose token is missing throws from
     * LegacyAccountStore.apiToken instead.
     */
    override fun getAccountToken(accountId: String): String? {
        // FIXME: そのうち多アカウント対応が来る
        check(accountId == "<legacy>") { "not yet implemented" }

        return clients[accountId]?.apiToken
    }

    /**
     * Creates the session if needed, then saves the credentials, and only after the save emits
     * AccountCreated or AccountRevised.
     */
    fun login(id: String, user: User, token: String) {
        // Set only when this call's instance wins putIfAbsent; if another thread inserts first,
        // its instance is used and AccountRevised is emitted.
        var created = false

        // 既存のインスタンスがあれば、それを再利用する
        val reusable = clients[id]
            ?: run {
                // FIXME: そのうち多アカウント対応が来る
                check(id == "<legacy>") { "not yet implemented" }

                (LegacyAccountStore(context) as UserSession)
                    .let { instance ->
                        // 依存関係の構築
                        addCrashReportObserver(instance)
                        // 依存関係の構築が終わった後に保存する
                        clients.putIfAbsent(id, instance)
                            ?: instance.also { created = true }
                    }
            }

        // Runs for both new and reused sessions, overwriting any stored user and token.
        reusable.saveCredentials(user, token)

        // 保存が完了したあとに通知する，状態の変化（新規追加か更新か）に応じて通知する
        mutableState.value =
            if (created) {
                AccountState.AccountCreated(id)
            } else {
                AccountState.AccountRevised(id)
            }
    }

    /** FirebaseInitializer's check: a default FirebaseApp was initialized. */
    private val firebaseAvailable: Boolean
        get() = FirebaseApp.getApps(context).isNotEmpty()

    /**
     * 各インスタンス毎のライフサイクルに応じて Crashlytics にユーザー識別子を通知する
     */
    private fun addCrashReportObserver(userSession: UserSession) {
        // Main.immediate runs the registration at once when already on the main thread; the
        // observers live as long as the session's lifecycleScope.
        userSession.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Reads userSession.user from storage on each resume, so a user saved by login is what
            // gets reported.
            observeEvent(userSession.lifecycle, Lifecycle.Event.ON_RESUME, null) {
                AppLogHub.log("Add ${userSession.id} to crash reporting")

                val user = userSession.user

                // Sentry への通知
                val sentryUser = SentryUser().apply {
                    username = user.userName
                }
                Sentry.setUser(sentryUser)

                // Firebase Crashlytics への通知
                if (firebaseAvailable) {
                    FirebaseCrashlytics.getInstance().setUserId(
                        user.userName
                    )
                }
            }

            // On stop the Sentry user is cleared and Crashlytics gets an anonymous id, so reports
            // made while no session is active are not tied to the last user.
            observeEvent(userSession.lifecycle, Lifecycle.Event.ON_STOP, null) {
                AppLogHub.log("Removed ${userSession.id} from crash reporting")

                Sentry.setUser(null)
                if (firebaseAvailable) {
                    // A new random UUID on each stop, formatted as "no-user:" plus the UUID, so
                    // anonymous periods cannot be linked to one another.
                    FirebaseCrashlytics.getInstance().setUserId(
                        String.format(
                            Locale.US,
                            "no-user:%s",
                            UUID.randomUUID().toString()
                        )
                    )
                }
            }
        }
    }

    /**
     * Lazy singleton using double-checked locking on lock.
     */
    companion object Factory {
        private val lock = Object()

        /**
         * Holds only an application context, which lives as long as the process, so keeping it in
         * a static field does not retain an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AccountManager? = null
            get() = field

        private val currentInstance: AccountManager?
            get() = instance

        @JvmStatic
        @JvmName("getInstance")
        fun get(context: Context): AccountManager {
            // The unlocked check skips synchronization once the instance exists; the second check
            // inside the lock stops a thread that waited on the lock from creating a second
            // manager after another thread already did.
            if (currentInstance == null) {
                synchronized(lock) {
                    if (currentInstance == null) {
                        // The manager keeps only the application context, whatever context the
                        // caller passed.
                        instance = AccountManager(context.applicationContext)
                    }
                }
            }

            return currentInstance!!
        }
    }
}
