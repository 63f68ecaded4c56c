/*
 * Inserts app and installed-package rows into the shared writable database for content-provider
 * URIs. insert renames public column keys to their underscore-prefixed storage names, then routes
 * to insertFromJson for the package table or to insertInstalled for installed packages.
 * insertFromJson decodes the submitted JSON, derives the app row's columns from it, upserts on the
 * identity columns and updates AppHeadStore inside the same transaction. insertInstalled links an
 * installed row to a matching app row by copying that row's _id. Each path builds content URIs
 * from the stored values and flushes change notifications once the write is done.
 */
package app.database.provider

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.core.database.sqlite.transaction as withTransaction
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.Distribution
import java.util.Locale
import app.terms.MapJsonEncoder
import logging.AppLogHub

internal class AppRecordInserter(private val db: SQLiteDatabase, private val uriChangeListenerFactory: ChangeNotifierProvider) : AppRecordWriter {
    companion object {
        /**
         * Returns a copy with author, package_name and distribution_id renamed to _author,
         * _package_name and _distribution_id, where a null distribution becomes an empty string;
         * for example {author=a, distribution_id=null} yields {_author=a, _distribution_id=""}. An
         * unprefixed key overwrites an existing prefixed one.
         */
        fun normalizeKeys(incoming: ContentValues): ContentValues {
            val values = ContentValues(incoming)

            if (incoming.containsKey("author")) {
                val v = incoming.getAsString("author")
                values.remove("author")
                values.put("_author", v)
            }

            if (incoming.containsKey("package_name")) {
                val v = incoming.getAsString("package_name")
                values.remove("package_name")
                values.put("_package_name", v)
            }

            if (incoming.containsKey("distribution_id")) {
                val v = incoming.getAsString("distribution_id")
                values.remove("distribution_id")

                if (v != null) {
                    values.put("_distribution_id", v)
                } else {
                    values.put("_distribution_id", "")
                }

                // The renamed distribution id is already non-null here, so the later null check is
                // skipped.
                return values
            }

            // Also turns a null _distribution_id that was supplied under its stored name into an
            // empty string, so both spellings of the key end up non-null.
            if (values.containsKey("_distribution_id") && values.get("_distribution_id") == null) {
                values.put("_distribution_id", "")
            }

            return values
        }
    }

    init {
        require(!db.isReadOnly)
    }

    override fun onAppRemoved(database: SQLiteDatabase, author: String, packageName: String): Long {
        return AppHeadStore.ensureAppRecord(this, database, author, packageName)
    }

    override fun updateApp(database: SQLiteDatabase, author: String, packageName: String, distributionId: String?, appRecordId: Long) {
        AppHeadStore.upsertAppHead(this, database, author, packageName, distributionId, appRecordId)
    }

    override fun insertApp(database: SQLiteDatabase, author: String, packageName: String, distributionId: String?) {
        AppHeadStore.deleteAppHead(this, database, author, packageName, distributionId)
    }

    fun insert(uri: Uri, values: ContentValues): Uri? {
        // Callers may not supply row ids; insertInstalled sets _id itself from the matching app
        // row.
        if (values.containsKey("_id")) {
            throw IllegalArgumentException(String.format(Locale.US, "insert does not accept %s", "_id"))
        }

        val normalizedValues = normalizeKeys(values)

        return when (ProviderContract.parse(uri)) {
            is ProviderContract.AllPackages -> {
                insertFromJson(normalizedValues)
            }
            is ProviderContract.AllInstalled -> {
                insertInstalled(normalizedValues)
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * Yields packageUri/author/package and appends the distribution only when it is non-null and
     * non-empty, so a row whose _distribution_id is empty maps to packageUri/author/package.
     */
    private fun buildAppUri(contentValues: ContentValues): Uri {
        return ProviderContract.packageUri.buildUpon().also {
            it.appendPath(contentValues.getAsString("_author"))
            it.appendPath(contentValues.getAsString("_package_name"))

            contentValues.getAsString("_distribution_id")?.takeIf {
                it.isNotEmpty()
            }?.let { distributionId ->
                it.appendPath(distributionId)
            }
        }.build()
    }

    private fun buildPackageUri(contentValues: ContentValues): Uri {
        return ProviderContract.installedUri.buildUpon().also {
            it.appendPath(contentValues.getAsString("_package_name"))
        }.build()
    }

    private fun insertInstalled(incoming: ContentValues): Uri? {
        incoming.requireKeys(
            "_author",
            "_package_name",
            "_distribution_id",
            "installed_serial",
            "install_last_update_time",
            "installed_digest"
        )

        // getAsInteger gives null when the value is null or cannot be converted, and that selects
        // the unlinked branch below.
        val serial: Int? = incoming.getAsInteger("installed_serial")
        val appUri = buildAppUri(incoming)
        val packageUri = buildPackageUri(incoming)
        val notifier = uriChangeListenerFactory.createNotifier()

        if (serial != null) {
            // Selects the app row with the same author, package, distribution and serial as the
            // installed revision.
            val selection = incoming.keysOf(
                "_author",
                "_package_name",
                "_distribution_id"
            ) + mapOf("serial" to serial.toString())

            val where = WhereBuilder.build(selection)

            db.withTransaction {
                // Reflect app._id to installed._id
                val appRecordId = db.query("app", arrayOf("_id"), where.first, where.second, null, null, null, null).use {
                    if (it.moveToFirst()) {
                        it.getLong(it.getColumnIndexOrThrow("_id"))
                    } else {
                        -1L
                    }
                }

                // With no matching app row, the non-local return leaves the transaction without
                // marking it successful and skips every notification.
                if (appRecordId <= 0L) {
                    AppLogHub.log("%s didn't contain #%d", "app", serial)
                    return null
                }

                // The installed row reuses the app row's _id, which is what links the two.
                incoming.put("_id", appRecordId)

                // _package_name is passed to upsert as the key column for the installed table.
                db.upsert(
                    "installed",
                    incoming.keysOf(
                        "_package_name"
                    ),
                    incoming,
                    4
                )
            }
        } else {
            // Without a serial there is no app record to link to
            incoming.putNull("_author")
            // An install without a serial is stored with both author and _id set to null.
            incoming.putNull("_id")

            db.withTransaction {
                db.upsert(
                    "installed",
                    incoming.keysOf(
                        "_package_name"
                    ),
                    incoming,
                    4
                )
            }
        }

        // Notifications are sent only after the transaction has closed; the method returns the
        // installed URI for the package.
        notifier.apply {
            notifyDistributionChanged(appUri)
            notifyPackageChanged(packageUri, ProviderContract.installedWithLatestUri)
            flush()
        }

        return packageUri
    }

    private fun insertFromJson(incoming: ContentValues): Uri? {
        // Either key is enough; when both are present, distribution_json is used and json is
        // ignored.
        if (!incoming.containsKeys("json") && !incoming.containsKeys("distribution_json")) {
            throw IllegalArgumentException("json or distribution_json are missing")
        }

        // A distribution_json that is present but cannot be decoded throws IllegalStateException
        // instead of falling back to json.
        val distributionJson: Distribution? = incoming.getAsString("distribution_json")?.let { distributionJson ->
            MapJsonEncoder.decode(distributionJson, Distribution::class.java) ?: error("distribution json seems to be broken")
        }

        val appPackage = if (distributionJson != null) {
            distributionJson.application
        } else {
            val json = requireNotNull(incoming.getAsString("json")) { "json is required" }
            MapJsonEncoder.decode(json, AppPackage::class.java) ?: error("json must be an AppPackage")
        }

        val contentValues = ContentValues().apply {
            // The stored json is re-encoded from the decoded package, not copied from the input
            // string.
            put("json", MapJsonEncoder.encode(appPackage))

            if (distributionJson != null) {
                put("distribution_json", MapJsonEncoder.encode(distributionJson))
            } else {
                putNull("distribution_json")
            }

            put("_author", appPackage.appOwner.name)
            put("_package_name", appPackage.packageName)
            put("serial", appPackage.revision)
            // A missing distribution is stored as an empty _distribution_id, the same value
            // normalizeKeys produces.
            put("_distribution_id", distributionJson?.accessKey ?: "")
            put("name", appPackage.name)
            put("icon", appPackage.icon)
            put("digest", appPackage.packageMd5)
            put("message", appPackage.message)
            put("sdk_version", appPackage.minSdkVersion)
            put("target_sdk_version", appPackage.targetSdkVersion)
            put("signature", appPackage.sha1Signature)
            put("labels", "{}")
        }

        // These four columns are passed to upsert as the identity of the app row.
        val conditions = contentValues.keysOf(
            "_author",
            "_package_name",
            "serial",
            "_distribution_id"
        )

        val appUri = buildAppUri(contentValues)
        val listener = uriChangeListenerFactory.createNotifier()

        db.withTransaction {
            // A non-positive id returns null from inside the transaction, which ends it without
            // success and skips the flush.
            val appRecordId = db.upsert("app", conditions, contentValues).takeIf {
                it > 0L
            } ?: return null

            // With a distribution, the new row id is passed to AppHeadStore.upsertAppHead; without
            // one, only the author and package are passed to AppHeadStore.ensureAppRecord.
            if (distributionJson != null) {
                updateApp(this, appPackage.appOwner.name, appPackage.packageName, distributionJson.accessKey, appRecordId)
            } else {
                onAppRemoved(this, appPackage.appOwner.name, appPackage.packageName)
            }

            // Notifications are requested inside the transaction, but flush runs only after the
            // transaction has ended.
            listener.apply {
                notifyPackageChanged(appUri)
                notifyDistributionChanged(ProviderContract.installedWithLatestUri)
            }
        }

        listener.flush()

        return appUri
    }
}
