package app.account

import app.lifecycle.ResumableOwner
import com.zenvevex.api.entity.User

/**
 * A logged-in account: its id, user and API token, with a lifecycle driven by hand (AccountManager resumes the
 * selected one and stops the others).
 */
interface UserSession : ResumableOwner {
    val id: String
    val accountId: String get() = id
    val user: User
    val currentUser: User get() = user
    val apiToken: String

    fun saveCredentials(user: User, token: String)

    fun clearCredentials()
}

/** The current account of AccountManager: the same session type. */
typealias Account = UserSession
