/*
 * Builds browser URIs for provider sign-in, password reset and SAML login, each rooted at
 * App.baseUrl. One shared instance is created lazily from a Context. The two sign-in URIs carry
 * the SDK instance id as device_token.
 */
package app.terms

import android.content.Context
import android.net.Uri
import app.deploy.SdkInstance
import com.zenvevex.App

/**
 * 認証URL構築を担当するクラス
 */
class AuthUrlBuilder(
    private val zenveVexApp: SdkInstance
) {

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock. The second null
     * check inside synchronized stops two racing threads from each creating an instance.
     */
    companion object {
        @Volatile
        private var instance: AuthUrlBuilder? = null
        private val lock = Any()

        fun getOrCreate(context: Context): AuthUrlBuilder {
            return instance ?: synchronized(lock) {
                instance ?: AuthUrlBuilder(
                    SdkInstance.create(context)
                ).also {
                    instance = it
                }
            }
        }
    }

    /**
     * プロバイダー認証ページのURIを生成
     *
     * @param provider 認証プロバイダー名
     * @return 認証URI
     */
    fun buildProviderAuthUri(provider: String): Uri {
        // Appends auth and then provider after any path App.baseUrl already has, then adds
        // origin=android and device_token; appendPath percent-encodes provider.
        return Uri.parse(App.baseUrl).buildUpon().run {
            appendPath("auth")
            appendPath(provider)
            appendQueryParameter("origin", "android")
            appendQueryParameter("device_token", zenveVexApp.instanceId)
            build()
        }
    }

    /**
     * パスワードリセット画面のURIを生成
     *
     * @return リセットURI
     */
    fun buildResetPasswordUri(): Uri {
        return Uri.parse(App.baseUrl).buildUpon().run {
            appendPath("reset_password")
            build()
        }
    }

    /**
     * SAML認証のURIを生成
     * @return 認証URI
     */
    fun buildSamlLoginUri(): Uri {
        // Gives baseUrl/saml/login with context=android_app_login and the same device_token as
        // provider sign-in.
        return Uri.parse(App.baseUrl).buildUpon().run {
            appendPath("saml")
            appendPath("login")
            appendQueryParameter("context", "android_app_login")
            appendQueryParameter("device_token", zenveVexApp.instanceId)
            build()
        }
    }
}
