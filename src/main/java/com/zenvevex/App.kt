package com.zenvevex

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.imagecache.HttpClientProvider
import app.imagecache.ImageLoader
import com.zenvevex.handler.PackageManagerReceiver
import com.zenvevex.initializers.MetadataProvider
import java.util.regex.Pattern
import okhttp3.OkHttpClient

/**
 * The Application. The server's base URL is a setting: the system property [BASE_URL_PROPERTY] (runs and tests point
 * it at the backend stand-in on 127.0.0.1), by default the production host that MetadataProvider names.
 */
class App : Application() {
    /** What the app's parts share: the HTTP client every API call and download goes through. */
    class AppComponent {
        lateinit var httpClient: OkHttpClient
    }

    /** The app's notifications. */
    inner class Notifications {
        /** Takes every notification the app has posted off the screen. */
        fun cancelPending() = NotificationManagerCompat.from(this@App).cancelAll()
    }

    val appComponent = AppComponent()
    val notificationManager = Notifications()

    /** Builds the shared client; appComponent.httpClient and ImageLoader's Picasso follow it through its listeners. */
    private lateinit var httpClientProvider: HttpClientProvider

    override fun onCreate() {
        super.onCreate()
        instance = this
        httpClientProvider = HttpClientProvider(this).apply {
            addCallback(object : HttpClientProvider.ClientListener {
                override fun onClientInitialized(handler: HttpClientProvider) {
                    appComponent.httpClient = handler.client
                }

                override fun onClientRecreated(handler: HttpClientProvider) {
                    appComponent.httpClient = handler.client
                }
            })
            addCallback(ImageLoader(this@App).createClientListener())
            notifyInitialized()
        }
        // Package broadcasts reach no manifest receiver since API 26: installs, updates and removals are followed
        // through a receiver registered at run time.
        val packageChanges = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        }
        ContextCompat.registerReceiver(this, PackageManagerReceiver(), packageChanges, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /** The settings screen was left: build the client again so proxy changes reach the next request. */
    fun onPreferencesClosed() = httpClientProvider.recreateClient()

    companion object {
        const val BASE_URL_PROPERTY = "zenvevex.baseUrl"
        private const val PRODUCTION_URL = "https://service.example"
        private const val KEY_DEVICE_REGISTERED = "deviceRegistered"

        lateinit var instance: App
            private set

        /** The hosts whose https links are the app's own (the manifest's meta-data, read by MetadataProvider). */
        @JvmStatic
        val supportedHostnamePatterns: List<Pattern>
            get() = MetadataProvider.metadata

        /** The server's base URL, without a trailing slash. */
        @JvmStatic
        val baseUrl: String
            get() = (System.getProperty(BASE_URL_PROPERTY) ?: PRODUCTION_URL).trimEnd('/')

        /** The prefix of every API request's URL: the base of the Retrofit services. */
        @JvmStatic
        val apiEndpoint: String
            get() = "$baseUrl/api/"

        /** The push token changed: the device counts as unregistered until UpdateDeviceWorker has sent it again. */
        @JvmStatic
        fun resetFcmToken(context: Context) = markDeviceRegistered(context, false)

        /** True once UpdateDeviceWorker has registered this device (and its push token) with the server. */
        @JvmStatic
        fun isDeviceRegistered(context: Context): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DEVICE_REGISTERED, false)

        @JvmStatic
        fun markDeviceRegistered(context: Context, registered: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_DEVICE_REGISTERED, registered).apply()
        }
    }
}
