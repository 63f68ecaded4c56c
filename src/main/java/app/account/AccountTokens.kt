package app.account

/**
 * The one thing the HTTP layer asks of the accounts (AuthorizationInterceptor, TokenReauthenticator): the stored API
 * token of an account, or null. AccountManager answers it (AccountManager.getAccountToken).
 */
interface AccountTokens {
    fun getAccountToken(accountId: String): String?
}
