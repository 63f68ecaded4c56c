/*
 * Keeps report jobs in a persistent first-in, first-out queue backed by one SQLite table, where
 * the smallest row id is always the next job out. offer appends a row, offerFirst places a row
 * ahead of the current head, and poll reads the head, deletes it and rebuilds the job from its
 * stored JSON. Both insert paths first look up the job's idempotency key and skip any job already
 * stored under it. Numbered migration patches, run from the open helper, build and upgrade the
 * schema. Callers normally share one instance through getInstance.
 */
package report

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.extensions.DatabaseExtensionsKt
import com.zenvevex.service.report.ReportJob
import logging.AppLogHub
import java.io.Closeable
import java.util.UUID

@Suppress("DEPRECATION", "unused")
class ReportJobQueue(context: Context) : Closeable {
    
    companion object {
        @Volatile
        private var instance: ReportJobQueue? = null
        private val lock = Any()

        /**
         * Double-checked locking: the unlocked read of the volatile field serves the common case,
         * and the second read inside the lock stops two threads that both saw null from building
         * two queues.
         */
        fun getInstance(context: Context): ReportJobQueue {
            val existing = instance
            if (existing != null) {
                return existing
            }

            synchronized(lock) {
                val existingAgain = instance
                if (existingAgain != null) {
                    return existingAgain
                }

                instance = ReportJobQueue(context.applicationContext)
                return instance!!
            }
        }

        /**
         * Appends at the tail: insert gets no explicit id, so SQLite assigns one above the current
         * largest, e.g. 8 when ids 5 to 7 exist. A job whose key is already stored is logged and
         * dropped, so offering the same job twice keeps one row.
         */
        private fun offerJob(job: ReportJob, db: SQLiteDatabase) {
            val ikey = job.ensureIdempotencyKey()

            if (JobTable.exists(db, ikey.toString())) {
                AppLogHub.logger.debug("offered the job but $ikey already exists in the database")
                return
            }

            val newId = JobTable.insert(db, null, ikey, job)

            AppLogHub.logger.debug("offered the job and get %d", newId)
        }

        private fun offerFirstJob(job: ReportJob, db: SQLiteDatabase) {
            val ikey = job.ensureIdempotencyKey()

            if (JobTable.exists(db, ikey.toString())) {
                AppLogHub.logger.debug("offered the job to first but $ikey already exists in the database")
                return
            }

            // an id below the current head makes the job the next one to be polled
            val currentFirstId = JobTable.findFirstId(db)
            // With head 5 the new row gets id 4, and an empty table passes null so the row gets an
            // ordinary id. When the head is 1 the computed 0 fails insert's positive check, so
            // SQLite assigns an id after the largest and the job lands at the tail.
            val newId = JobTable.insert(db, if (currentFirstId != null) currentFirstId - 1 else null, ikey, job)

            AppLogHub.logger.debug("offered the job to first and get %d", newId)
        }

        /**
         * Only the head row is ever taken. id is not looked up but compared with the head, so a
         * caller can assert which job it expects to remove. On a mismatch the exception is thrown
         * before the delete, so the head row stays queued.
         */
        private fun pollById(id: Long?, db: SQLiteDatabase): ReportJob? {
            val row = JobTable.findFirst(db) ?: return null

            AppLogHub.logger.debug("polled id(${row.id}, idempotency key(${row.idempotencyKey})")

            if (id != null && id != row.id) {
                throw IllegalStateException("expected $id but ${row.id} was found")
            }

            db.delete(JobTable.tableName, "_id = ?", arrayOf(row.id.toString()))

            return ReportJob.fromJson(row.jobJson)
        }
    }

    private val helper = QueueDatabaseHelper(context.applicationContext)

    override fun close() {
        helper.close()
    }

    fun count(): Long = JobTable.count(helper.readableDatabase)

    fun listIdempotencyKeys(): List<String> = JobTable.getIdempotencyKeys(helper.readableDatabase)

    val isEmpty2: Boolean
        get() = count() == 0L

    /**
     * A null job is logged and ignored rather than stored.
     */
    fun offer(job: ReportJob?) {
        if (job == null) {
            AppLogHub.logger.debug("offer # the given job was null")
            return
        }

        DatabaseExtensionsKt.withDatabase(helper, true) {
            offerJob(job, it)
        }
    }

    fun offerFirst(job: ReportJob?) {
        if (job == null) {
            AppLogHub.logger.debug("offerFirst # the given job was null")
            return
        }

        DatabaseExtensionsKt.withDatabase(helper, true) {
            offerFirstJob(job, it)
        }
    }

    fun poll(id: Long? = null): ReportJob? {
        val maybeResult = DatabaseExtensionsKt.withDatabase(helper, true) {
            pollById(id, it)
        }

        // A failed SQL statement comes back as a failure value, which reads as no job.
        return maybeResult as? ReportJob
    }

    /**
     * Routes both creation and upgrades of the "report_queue" database through onUpgrade, so a
     * fresh install runs the same patch sequence as an old one.
     */
    @Suppress("unused")
    private class QueueDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "report_queue", null, version) {

        companion object {
            /**
             * The schema version is the newest patch's number, currently 2. SQLiteOpenHelper calls
             * onUpgrade only when the stored version is lower, so a new patch must also become
             * this value.
             */
            private val version = MigrationPatch.AddIdempotencyKeyPatch.version
        }

        override fun onCreate(db: SQLiteDatabase) {
            AppLogHub.logger.debug("$databaseName#onCreate")

            // Creation is an upgrade from version 0, which applies every patch. An SQLException
            // here becomes an IllegalStateException.
            try {
                onUpgrade(db, 0, version)
            } catch (e: SQLException) {
                throw IllegalStateException("onCreate must not fail", e)
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Patches above oldVersion run in ascending order, and firstOrNull stops at the first
            // one whose apply returns false, so later patches are skipped. Going from version 1 to
            // 2, only AddIdempotencyKeyPatch runs.
            val failedPatch = MigrationPatch.getPatches().filter { oldVersion < it.version }.firstOrNull {
                !it.apply(db)
            }

            if (failedPatch != null) {
                AppLogHub.logger.report(Throwable("$databaseName failed to apply ver. ${failedPatch.version} patch (from $oldVersion to $newVersion)"))

                // A failure while building from scratch cannot be recovered by rebuilding, so it
                // throws instead of reentering onCreate.
                if (oldVersion == 0) {
                    throw IllegalStateException("onCreate failed but it's not allowed. ${failedPatch.version} patch (from $oldVersion to $newVersion)")
                }

                // start over from an empty schema
                for (table in DatabaseTable.getTables()) {
                    // Only tables named by DatabaseTable.getTables are dropped, so a table left
                    // out of that list would survive the reset. All queued jobs are lost here.
                    db.execSQL("DROP TABLE IF EXISTS ${table.tableName}")
                }

                onCreate(db)
            }
        }
    }

    abstract class MigrationPatch private constructor(val version: Int) {
        companion object {
            fun getPatches(): List<MigrationPatch> {
                // After sorting, versions must run 1, 2, 3 without gaps. Versions 1 and 3 alone
                // would throw, because index 1 expects version 2.
                val patches = arrayOf(CreateJobsTablePatch, AddIdempotencyKeyPatch).sortedBy { it.version }

                patches.withIndex().forEach { (idx, v) ->
                    if (v.version != idx + 1) {
                        throw IllegalStateException("Some of the migration patches are missing. Only ${patches.joinToString(", ") { it.version.toString() }} versions exist.")
                    }
                }

                return patches
            }
        }

        open fun beforeApply(db: SQLiteDatabase): Boolean = true

        open fun afterApply(db: SQLiteDatabase): Boolean = true

        abstract fun getStatements(): Array<String>

        /**
         * Only an SQLException turns into false. The IllegalStateException for an empty statement
         * list, and anything else thrown, leaves this method and reaches onUpgrade.
         */
        fun apply(db: SQLiteDatabase): Boolean {
            return try {
                beforeApply(db)

                val statements = getStatements()

                if (statements.size == 0) {
                    throw IllegalStateException("version $version patch do not have sql statements")
                }

                for (statement in statements) {
                    db.execSQL(statement)
                }

                afterApply(db)

                true
            } catch (sqlEx: SQLException) {
                AppLogHub.logger.error(sqlEx, "sql error happened while applying $version patch")
                false
            }
        }

        /**
         * _id declared INTEGER PRIMARY KEY aliases the SQLite rowid, which is what gives the queue
         * its order.
         */
        object CreateJobsTablePatch : MigrationPatch(1) {
            override fun getStatements(): Array<String> = arrayOf<String>(
                """
                        CREATE TABLE ${JobTable.tableName} (
                        _id INTEGER PRIMARY KEY,
                        job TEXT NOT NULL,
                        created_at INTEGER NOT NULL
                        )
                        """.trimIndent()
            )
        }

        /**
         * The column has no NOT NULL, so rows created under version 1 keep a null key.
         */
        object AddIdempotencyKeyPatch : MigrationPatch(2) {
            override fun getStatements(): Array<String> = arrayOf<String>(
                """
                        ALTER TABLE ${JobTable.tableName}
                        ADD COLUMN idempotency_key TEXT 
                        """.trimIndent()
            )
        }
    }

    private object JobTable : DatabaseTable {
        /**
         * idempotencyKey is nullable because rows stored before version 2 have none.
         */
        data class Row(val id: Long, val jobJson: String, val idempotencyKey: String?)

        override val tableName = "jobs"

        /**
         * Returns the block's result for the lowest-_id row. It returns null when the query yields
         * no cursor or no rows, and the cursor is closed either way.
         */
        private fun <T> SQLiteDatabase.queryFirst(columns: Array<String>, block: (Cursor) -> T): T? {
            val cursor = query(
                tableName,
                columns,
                null,
                null,
                null,
                null,
                "_id ASC",
                "1"
            ) ?: return null

            return cursor.use {
                if (it.moveToFirst()) block(it) else null
            }
        }

        /**
         * Limited to one row, since any match is enough. Rows with a null key never match the
         * equality test.
         */
        fun exists(db: SQLiteDatabase, idempotencyKey: String): Boolean {
            val cursor = db.query(
                tableName,
                arrayOf("_id"),
                "idempotency_key = ?",
                arrayOf(idempotencyKey),
                null,
                null,
                null,
                "1"
            ) ?: return false

            cursor.use {
                return it.moveToFirst()
            }
        }

        fun findFirst(db: SQLiteDatabase): Row? {
            return db.queryFirst(
                arrayOf(
                    "_id",
                    "job",
                    "idempotency_key"
                )
            ) { row ->
                Row(
                    row.getLong(0),
                    row.getString(1),
                    if (row.isNull(2)) null else row.getString(2),
                )
            }
        }

        fun findFirstId(db: SQLiteDatabase): Long? {
            return db.queryFirst(arrayOf("_id")) { row ->
                row.getLong(0)
            }
        }

        /**
         * COUNT(*) without grouping yields exactly one row, so the 0 fallbacks cover only a
         * missing cursor or an empty result.
         */
        fun count(db: SQLiteDatabase): Long {
            val cursor = db.query(
                tableName,
                arrayOf("COUNT(*)"),
                null, null, null, null, null, null
            ) ?: return 0L

            return if (cursor.moveToFirst()) {
                cursor.use {
                    it.getLong(0)
                }
            } else 0L
        }

        /**
         * The query already excludes rows without a key, and an empty result gives an empty list.
         */
        fun getIdempotencyKeys(db: SQLiteDatabase): List<String> {
            val cursor = db.query(
                tableName, arrayOf("idempotency_key"),
                "idempotency_key IS NOT NULL",
                null,
                null, null, null, null
            ) ?: return emptyList()

            return cursor.use {
                if (it.moveToFirst()) {
                    val list = mutableListOf<String>()
                    do {
                        list.add(it.getString(0))
                    } while (it.moveToNext())
                    list
                } else emptyList()
            }
        }

        /**
         * Returns the new rowid. With CONFLICT_IGNORE, a possibleId already in use leaves the
         * table unchanged, and Android returns -1 instead of throwing.
         */
        fun insert(
            db: SQLiteDatabase,
            possibleId: Long?,
            idempotencyKey: UUID,
            job: ReportJob
        ): Long {
            val values = ContentValues()
            // Ids of 0 or below are not written, so SQLite picks the next rowid. Only offerFirst
            // passes a value here.
            if (possibleId != null && possibleId > 0) {
                values.put("_id", possibleId)
                AppLogHub.logger.debug("insert id ($possibleId) into ${tableName}")
            }
            values.put("idempotency_key", idempotencyKey.toString())
            values.put("job", job.toJson())
            values.put("created_at", System.currentTimeMillis())
            return db.insertWithOnConflict(
                tableName,
                null,
                values, SQLiteDatabase.CONFLICT_IGNORE
            )
        }
    }

    /**
     * Lists the tables onUpgrade drops when a patch fails; JobTable is the only entry.
     */
    private interface DatabaseTable {
        val tableName: String

        companion object {
            fun getTables(): Array<DatabaseTable> = arrayOf(JobTable)
        }
    }
}
