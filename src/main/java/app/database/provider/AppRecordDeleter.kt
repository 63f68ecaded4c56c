/*
 * Deletes app and installed-package rows for a content-provider URI, limiting the caller's
 * selection to the records that the parsed URI names. delete rewrites bare column names in the
 * caller's clause to their underscore-prefixed form and ANDs in equality conditions taken from the
 * URI. It then picks a table and runs the delete in a transaction on the shared writable database.
 * Package-scoped deletes also call AppHeadStore through the AppRecordWriter methods inside that
 * same transaction. Change notifications go through one notifier per call, which is flushed once
 * at the end.
 */
package app.database.provider

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.core.database.sqlite.transaction as withTransaction
import java.util.ArrayList

internal class AppRecordDeleter(private val db: SQLiteDatabase, private val uriChangeListenerFactory: ChangeNotifierProvider) : AppRecordWriter {
    companion object {
        /**
         * Matches author, distribution_id or package_name only when the name is not already
         * preceded by an underscore and is followed by '=', a space or a backtick; the captured
         * characters on either side are kept in the replacement.
         */
        private val reservedColumnPattern = Regex("(^|[^_])(author|distribution_id|package_name)([= `])")

        /**
         * Returns null for a null clause; for example "author=? AND package_name = ?" becomes
         * "_author=? AND _package_name = ?", while "_author=?" is left unchanged.
         */
        fun prefixColumnName(clause: String?): String? {
            return clause?.let { reservedColumnPattern.replace(it, "$1_$2$3") }
        }
    }

    init {
        // Every path here writes, so a read-only database is rejected at construction.
        require(!db.isReadOnly)
    }

    /**
     * These three overrides only forward to AppHeadStore, passing this writer along; the
     * PackageScoped branch of delete calls them with the transaction's database.
     */
    override fun onAppRemoved(database: SQLiteDatabase, author: String, packageName: String): Long {
        return AppHeadStore.ensureAppRecord(this, database, author, packageName)
    }

    override fun updateApp(database: SQLiteDatabase, author: String, packageName: String, distributionId: String?, appRecordId: Long) {
        AppHeadStore.upsertAppHead(this, database, author, packageName, distributionId, appRecordId)
    }

    override fun insertApp(database: SQLiteDatabase, author: String, packageName: String, distributionId: String?) {
        AppHeadStore.deleteAppHead(this, database, author, packageName, distributionId)
    }

    fun delete(uri: Uri, incomingClause: String?, incomingClauseArgs: Array<String>?): Int {
        var clause: String? = prefixColumnName(incomingClause)
        var clauseArgs: Array<String>? = incomingClauseArgs
        var deleted = 0

        val path = ProviderContract.parse(uri)

        // Narrow the clause down to the records the URI points at
        val conditions = ArrayList<Pair<String, Any>>()

        // A fully matched head pins a single revision through the serial column; other paths add
        // only the owner and package parts they carry.
        if (path is ProviderContract.FullyMatchedHead) {
            conditions.add("_author" to path.appOwnerName)
            conditions.add("_package_name" to path.packageName)
            conditions.add("serial" to path.revision)
        } else {
            if (path is ProviderContract.AppOwnerHolder) {
                conditions.add("_author" to path.appOwnerName)
            }
            if (path is ProviderContract.PackageNameHolder) {
                conditions.add("_package_name" to path.packageName)
            }
        }

        // Paths that name a distribution match it exactly; other package paths match an empty
        // _distribution_id, the value the inserter stores when no distribution is given.
        if (path is ProviderContract.DistributionHolder) {
            conditions.add("_distribution_id" to path.distributionId)
        } else if (path is ProviderContract.PackageSpecifier) {
            conditions.add("_distribution_id" to "")
        }

        if (conditions.isNotEmpty()) {
            val (where, whereArgs) = WhereBuilder.of(*conditions.toTypedArray())
            // The caller's clause comes first, so its arguments must come first too: with clause
            // "name=?" and args [n], the URI placeholders follow inside the parentheses and their
            // values are appended after n.
            clause = clause?.let { "$it AND ($where)" } ?: where
            clauseArgs = clauseArgs?.plus(whereArgs) ?: whereArgs
        }

        val notifier = uriChangeListenerFactory.createNotifier()

        when (path) {
            is ProviderContract.SpecificInstalledPackage -> {
                // Inside withTransaction the receiver is the SQLiteDatabase, so this delete is
                // SQLiteDatabase.delete, not this class's delete.
                db.withTransaction {
                    deleted = delete("installed", clause, clauseArgs)
                }

                if (deleted > 0) {
                    notifier.notifyDistributionChanged(ProviderContract.packageUri, ProviderContract.installedWithLatestUri)
                }
            }
            ProviderContract.AllInstalled -> {
                // Make sure there is at least a clause
                clause ?: error("Cannot delete all records at once")

                db.withTransaction {
                    deleted = delete("installed", clause, clauseArgs)
                }
            }
            ProviderContract.AllPackages -> {
                // Make sure there is at least a clause
                clause ?: error("Cannot delete all records at once")

                db.withTransaction {
                    // Head rows are removed with the same clause before the app rows; only the
                    // count of app rows is returned.
                    delete("app_head", clause, clauseArgs)
                    deleted = delete("app", clause, clauseArgs)
                }
            }
            is ProviderContract.PackageScoped -> {
                // These casts throw ClassCastException if a PackageScoped path lacks an owner or a
                // package name.
                val author = (path as ProviderContract.AppOwnerHolder).appOwnerName
                val packageName = (path as ProviderContract.PackageNameHolder).packageName

                db.withTransaction {
                    deleted = delete("app", clause, clauseArgs)

                    // insertApp forwards to AppHeadStore.deleteAppHead and onAppRemoved forwards
                    // to AppHeadStore.ensureAppRecord; both run inside the transaction, so a
                    // failure there also rolls back the app delete.
                    if (path is ProviderContract.DistributionHolder) {
                        insertApp(this, author, packageName, path.distributionId)
                    } else {
                        onAppRemoved(this, author, packageName)
                    }
                }

                if (deleted > 0) {
                    notifier.notifyDistributionChanged(ProviderContract.installedUri, ProviderContract.installedWithLatestUri)
                }
            }
            else -> {
                error("$path is not supported to delete")
            }
        }

        // Every branch that deleted rows also notifies the request URI itself.
        if (deleted > 0) {
            notifier.notifyAuthorChanged(uri)
        }

        // Runs even when nothing was deleted, after any transaction has ended.
        notifier.flush()

        return deleted
    }
}
