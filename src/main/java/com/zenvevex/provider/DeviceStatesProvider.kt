package com.zenvevex.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import com.zenvevex.report.DeviceStatesReportWorker
import logging.AppLogHub
import report.ReportJobManager
import java.util.UUID

class DeviceStatesProvider : ContentProvider() {
    /**
     * Nothing to set up here, because the matcher and URIs live in the companion object and are
     * built when the class loads.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        throw UnsupportedOperationException("Not supported")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Code 1 is the only registered match, so any other path, including bare device_states, is
        // rejected here before the segment lookup below.
        if (uriMatcher.match(uri) != 1) {
            AppLogHub.warn("Unknown URI: $uri")
            return null

        }

        // A match guarantees a second path segment, but not that it is a valid UUID; for example
        // device_states/abc matches "*" yet fails parsing here.
        val captureId = try {
            UUID.fromString(uri.pathSegments[1])
        } catch (e: IllegalArgumentException) {
            AppLogHub.error(e, "Invalid captureId: $uri")
            return null
        }

        if (values == null) {
            AppLogHub.warn("values must not be null")
            return null
        }

        val context = context
        if (context == null) {
            AppLogHub.warn("context must not be null")
            return null
        }

        AppLogHub.debug("device status inserted by SDK: captureId=$captureId, values=$values")

        // プロバイダーへの一時的なアクセスを解除する
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        // ContentValues.getAsLong and getAsString return null for missing keys, so absent entries
        // reach prepareJob as nulls rather than failing here.
        val job =
            DeviceStatesReportWorker.prepareJob(
                captureId = captureId,
                captureAt = values.getAsLong("ak.event-at"),
                buildEnvironment = values.getAsString("ak.build-environment"),
                runtimeExtras = values.getAsString("ak.runtime-extras"),
                deviceStates = values.getAsString("ak.sdk-device-states"),
            )

        ReportJobManager.getInstance(context).enqueue(job)
        AppLogHub.debug("device status report job enqueued: $job")

        // Returning the input URI signals success; every failure path above returns null instead.
        return uri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("Not supported")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        throw UnsupportedOperationException("Not supported")
    }

    override fun getType(uri: Uri): String {
        // Only URIs accepted by insert have a type; anything else throws instead of returning
        // null.
        return when (uriMatcher.match(uri)) {
            1 -> "vnd.android.cursor.item/vnd.com.zenvevex.external.sdk.device_states"
            else -> throw IllegalStateException("Unknown URI: $uri")
        }
    }

    companion object {
        private val baseUri: Uri = Uri.parse("content://com.zenvevex.external.sdk")

        private val deviceStatesUri: Uri =
            baseUri.buildUpon().appendPath("device_states").build()

        private val captureIdRegex = ":[^/]+".toRegex()
        private val uriMatcher: UriMatcher = createUriMatcher()

        private fun createUriMatcher() =
            UriMatcher(0).apply {
                // UriMatcher のワイルドカードは * なので、:name 形式のパスパラメータは * に置き換えて登録する
                addURI(
                    "com.zenvevex.external.sdk",
                    "device_states/:capture_id".toWildcardPath(),
                    1,
                )
            }

        private fun String.toWildcardPath() = this.replace(captureIdRegex, "*")

        fun getDeviceStatesUri(): Uri {
            return deviceStatesUri
        }

        /**
         * The result always matches code 1, because it is the device_states path plus one UUID
         * segment.
         */
        fun getCaptureUri(captureId: UUID): Uri {
            return getDeviceStatesUri()
                .buildUpon()
                .appendPath(captureId.toString())
                .build()
        }
    }
}
