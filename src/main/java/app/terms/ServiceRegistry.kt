package app.terms

import app.core2.ClientFactory
import com.zenvevex.App
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit

/**
 * Where every Retrofit service of the app comes from: the API endpoint of App's base URL, App's shared HTTP client
 * and the Moshi converter. Built again when the base URL or the client has changed.
 */
object ServiceRegistry {
    private var retrofit: Retrofit? = null

    @JvmStatic
    @Synchronized
    fun <T> get(service: Class<T>): T {
        val baseUrl = App.apiEndpoint.toHttpUrl()
        val client = App.instance.appComponent.httpClient
        val current = retrofit?.takeIf { it.baseUrl() == baseUrl && it.callFactory() === client }
            ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ClientFactory.createClient())
                .build()
                .also { retrofit = it }
        return current.create(service)
    }
}
