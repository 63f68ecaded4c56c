/*
 * Turns an install referrer string into a launch of DetailActivity with extras describing what to
 * show and install. The referrer can come from three places: a META-INF/ZENVEVEX.PROPERTIES
 * resource bundled in the APK, the legacy INSTALL_REFERRER broadcast, or the Play Install Referrer
 * API callback. All three go through handleReferrer. There, a per-app claim from
 * ReferrerSemaphores (its tryAcquire result) decides whether a referrer is acted on. Code calling
 * startConnection must use the Context constructor, so that app is set first; the broadcast path
 * sets app itself in onReceive.
 */
package com.zenvevex.handler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Base64
import com.zenvevex.App
import com.zenvevex.activity.DetailActivity
import com.zenvevex.json.JsonUtils
import com.zenvevex.util.Base64Utils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.gson.annotations.SerializedName
import timber.log.Timber
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class InstallReferrerHandler : BroadcastReceiver(), InstallReferrerStateListener {

    /**
     * Lazy, so the builder reads app only on first use; touching the client before app is assigned
     * throws UninitializedPropertyAccessException.
     */
    private val referrerClient: InstallReferrerClient by lazy {
        InstallReferrerClient.newBuilder(app).build()
    }

    private lateinit var app: App

    /**
     * Used by the system to create the receiver; app stays unset until onReceive assigns it.
     */
    constructor()

    constructor(context: Context) : this() {
        this.app = context.applicationContext as App
    }

    private fun endConnection() {
        runCatching {
            referrerClient.endConnection()
        }
    }

    fun startConnection() {
        runCatching {
            // When the resource exists, the Play API is never contacted.
            if (isMetadataClaimed()) {
                readReferrerFromMetadata()
            } else {
                referrerClient.startConnection(this)
            }
        }.onFailure {
            Timber.e(it)
        }
    }

    /**
     * Reads the referrer from META-INF/ZENVEVEX.PROPERTIES bundled with the app.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun readReferrerFromMetadata() {
        try {
            val classLoader = this.javaClass.classLoader ?: return
            val inputStream =
                classLoader.getResourceAsStream("META-INF/ZENVEVEX.PROPERTIES") ?: return
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                val referrer = reader.readLine()
                // forceHandle is true because isMetadataClaimed already took the claim, so the
                // tryAcquire inside handleReferrer would otherwise reject this referrer.
                handleReferrer(referrer, true)
            }
        } catch (e: Throwable) {
            Timber.d(e, "Failed to read METADATA")
        }
    }

    // True only if the metadata file exists and the referrer has not been handled yet
    private fun isMetadataClaimed(): Boolean {
        val metadata =
            javaClass.classLoader?.getResource("META-INF/ZENVEVEX.PROPERTIES")
        return if (metadata != null) {
            // A failed acquire reports false, so the caller falls back to the Play API or the
            // broadcast extra.
            ReferrerSemaphores.forApp(app).tryAcquire()
        } else {
            false
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        this.app = context.applicationContext as App

        val action = intent?.action
        if (action == "com.android.vending.INSTALL_REFERRER") {
            // When the bundled resource exists and its claim succeeds, the broadcast extra is
            // ignored.
            if (isMetadataClaimed()) {
                return
            }

            val referrer = intent?.getStringExtra("referrer") ?: return
            handleReferrer(referrer)
        }
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            runCatching {
                val details = referrerClient.installReferrer
                details
                    .installReferrer
                    ?.let(::handleReferrer)
            }.onFailure {
                Timber.e(it, "something happened while handling connection status")
            }
        }

        // Runs whether or not the response was OK, so the client is released after this one
        // attempt.
        endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
        endConnection()
    }

    private fun handleReferrer(referrer: String, forceHandle: Boolean = false) {
        // forceHandle only skips the early return; the acquire is still attempted first.
        if (!ReferrerSemaphores.forApp(app).tryAcquire()) {
            if (!forceHandle) {
                return
            }
        }

        runCatching {
            Timber.d(referrer)

            val intent = Intent(app, DetailActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("installed", false)
                    putExtra("startInstall", true)
                    putExtra("from", "market")
                }

            // Example: "@distribution/" followed by URL-safe Base64 of
            // {"id":"d1","key":"k","name":"n"} gives distributionId "d1", passKey "k" and
            // userDisplayName "n".
            if (referrer.startsWith(DG_PREFIX)) {
                val extracted = referrer.substring(DG_PREFIX.length)
                val metaData = parseDistributionMetaData(extracted)
                    ?: return // distribution key format is mistaken, just ignore it

                val distributionId = metaData.distributionId
                if (distributionId.isBlank()) {
                    return
                }

                intent.putExtra("appDistributionId", metaData.distributionId)
                intent.putExtra("passKey", metaData.passKey)
                intent.putExtra("userDisplayName", metaData.userDisplayName)
            } else {
                // authorId/packageName
                val referer = referrer.split("/", limit = 2)
                val authorId = referer[0]
                val packageName = referer[1]

                if (authorId.isBlank() || packageName.isBlank()) {
                    return
                }

                intent.putExtra("appAuthorId", authorId)
                intent.putExtra("appPackageName", packageName)
            }

            app.startActivity(intent)
        }.onFailure {
            // IndexOutOfBoundsException, as from a referrer with no slash, is dropped without
            // logging; other failures are logged and no activity starts.
            when (it) {
                is IndexOutOfBoundsException -> return
                else -> {
                    Timber.e(it, "referrer cannot be extracted correctly")
                }
            }
        }
    }

    @Suppress("ReturnCount")
    private fun parseDistributionMetaData(str: String): DistributionMetaData? {
        // The payload must be URL-safe Base64 of UTF-8 JSON whose fields are named by the
        // SerializedName keys below.
        val extracted = Base64Utils.decode(str, Base64.URL_SAFE)

        try {
            return JsonUtils.fromJson(
                String(extracted, Charset.forName("utf-8")),
                DistributionMetaData::class.java
            )
        } catch (ignored: UnsupportedEncodingException) {
            // it should never happen
        } catch (ignored: Throwable) {
            Timber.e(ignored, "referrer is invalid form")
            return null
        }

        // Reached only after the UnsupportedEncodingException branch, which sends back null just
        // like the Throwable branch.
        return null
    }

    private data class DistributionMetaData(
        @SerializedName("id")
        val distributionId: String,
        @SerializedName("key")
        val passKey: String?,
        @SerializedName("name")
        val userDisplayName: String?
    )

    companion object {
        /**
         * Marks a distribution referrer; its length is cut off before Base64 decoding.
         */
        private const val DG_PREFIX = "@distribution/"
    }
}
