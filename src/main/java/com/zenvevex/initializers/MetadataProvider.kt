/*
 * A content provider used only for its onCreate, which runs at process start. It plants the
 * reporting tree, logs why the previous process exited on Android 11 and later, then reads its own
 * manifest meta-data to build host-name regexes. Keys with the hostname prefix add or override
 * entries in a map keyed by environment name, seeded with the production host. Each value becomes
 * an anchored Pattern exposed through the companion's metadata property. Every query, insert,
 * update, delete and getType call returns null or zero.
 */
package com.zenvevex.initializers

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.getSystemService
import app.android.PackageManagerKt.getProviderInfoCompat
import logging.AppLogHub
import app.report.ReportingTree
import java.util.Date
import java.util.regex.Pattern

/**
 * Read host patterns from AndroidManifest
 *
 */
class MetadataProvider : ContentProvider() {

    @SuppressLint("LogNotTimber")
    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
    }

    override fun onCreate(): Boolean {
        // Planted first so the logs written later in onCreate already reach the reporting tree.
        AppLogHub.plant(ReportingTree())

        val context = context!!

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context
                .getSystemService<ActivityManager>()
                ?.let { activityManager ->
                    val exitReason =
                        activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 1).firstOrNull()

                    if (exitReason != null) {
                        AppLogHub.log(
                            "This app exited due to ${exitReason.description ?: "<unknown>"}(${exitReason.reason}) at ${Date(
                                exitReason.timestamp
                            )}",
                        )
                    } else {
                        AppLogHub.log("This is first launch")
                    }
                }
        }

        val metadata = getProviderInfoCompat(
            context.packageManager,
            ComponentName(context.packageName, MetadataProvider::class.java.name),
            PackageManager.GET_META_DATA,
        ).metaData ?: emptyMetadata

        if (metadata == emptyMetadata) {
            AppLogHub.log("metaData is empty")
        }

        val hostPatternDefaultsMap: MutableMap<String, String> = hashMapOf(
            "production" to Uri.parse("https://service.example").host!!,
        )

        metadata.keySet().forEach {
            when {
                // For example, the key com.zenvevex.api.hostname.staging gives environment
                // staging; a key ending in production replaces the seeded default.
                it.startsWith("com.zenvevex.api.hostname.") -> {
                    val environmentName = it.substringAfter("com.zenvevex.api.hostname.")
                    // A value that is absent or not a string makes onCreate throw.
                    val hostnamePattern = requireNotNull(metadata.getString(it, null)) { "hostnamePattern is required" }

                    AppLogHub.log("$it = $hostnamePattern")

                    hostPatternDefaultsMap[environmentName] = hostnamePattern
                }

                else -> {
                    AppLogHub.log("unknown metadata key: $it")
                }
            }
        }

        // Dots are escaped and each star becomes one-or-more characters, so *.service.example
        // becomes ^.+\.service\.example$, matching api.service.example but not service.example
        // itself.
        hostPatterns = hostPatternDefaultsMap.values.map { pattern ->
            Pattern.compile("^" + pattern.replace(".", "\\.").replace("*", ".+") + "$")
        }

        return true
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * Empty until onCreate has run, so metadata returns no patterns before then.
         */
        private var hostPatterns = emptyList<Pattern>()

        private val emptyMetadata = Bundle()

        @JvmStatic
        val metadata: List<Pattern>
            get() = hostPatterns
    }
}
