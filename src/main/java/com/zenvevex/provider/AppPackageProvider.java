/*
 * Serves app release records, the current head release for each author, package and distribution,
 * and installed packages from one SQLite database through a ContentProvider. onCreate builds the
 * database helper and a change notifier from the content resolver. insert and delete hand the
 * writable database and that notifier to AppRecordInserter and AppRecordDeleter, query builds
 * joins and filters from the URI match code, and update always throws. AppDatabaseHelper creates
 * the three tables at schema version 13 and migrates older files step by step. It wipes all data
 * when a step fails or the version goes down.
 */
package com.zenvevex.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import logging.AppLogHub;

import com.zenvevex.api.entity.AppPackage;

import errors.UnsupportedCallError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.terms.MapJsonEncoder;

import app.database.provider.AppRecordDeleter;
import app.database.provider.AppRecordInserter;
import app.database.provider.ChangeNotifierFactory;
import app.database.provider.ProviderContract;

/**
 * Content provider for app packages, the head app of each package and distribution, and the
 * installed apps.
 */
public class AppPackageProvider extends ContentProvider {
    /**
     * Set in onCreate and used by every read and write.
     */
    private AppDatabaseHelper databaseHelper;
    private ContentResolver contentResolver;
    /**
     * Wraps contentResolver; every inserter and deleter receives this same instance.
     */
    private ChangeNotifierFactory resolverWrapper;

    /**
     * Owns the schema. app holds one row per release, unique by author, package, serial and
     * distribution. app_head points each author, package and distribution at one app row by _id.
     * installed has at most one row per package name, with a nullable _id linking to app.
     * Migration steps return false instead of throwing, so onUpgrade can decide on a full reset.
     */
    static final class AppDatabaseHelper extends SQLiteOpenHelper {
        private boolean cleanUpOrphans(SQLiteDatabase db) {
            try {
                // Removes head rows whose _id has no app row with the same author, package and
                // distribution, so each remaining head names an existing release.
                db.execSQL("DELETE FROM app_head WHERE _id IN (SELECT app_head._id FROM app_head LEFT JOIN app ON (app_head._id = app._id AND app_head._author = app._author AND app_head._package_name = app._package_name AND app_head._distribution_id = app._distribution_id) WHERE app._id IS NULL)");
                // Same for installed rows. A row with a NULL _id stays, since NULL never matches
                // inside IN. A row with an _id set but a NULL _author fails the join and is
                // removed.
                db.execSQL("DELETE FROM installed WHERE _id IN (SELECT installed._id FROM installed LEFT JOIN app ON (installed._id = app._id AND installed._author = app._author AND installed._package_name = app._package_name AND installed._distribution_id = app._distribution_id) WHERE app._id IS NULL)");

                return true;
            } catch (SQLException e) {
                AppLogHub.error(e, "failed to clean up database. resetting all");
                return false;
            }
        }

        /**
         * Runs only for versions 8 to 10. Files below 8 already get this column from
         * rebuildTables, and adding it twice would raise a duplicate column error.
         */
        private boolean addTargetSdkVersionColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE app ADD COLUMN target_sdk_version INTEGER");
                return true;
            } catch (SQLException e) {
                AppLogHub.error(e, "failed to alter table. resetting all");
                return false;
            }
        }

        /**
         * Runs only for versions 8 to 12, because the rebuilt installed table already includes
         * this column.
         */
        private boolean addInstallLastUpdateTimeColumn(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE installed ADD COLUMN install_last_update_time INTEGER");
                return true;
            } catch (SQLException e) {
                AppLogHub.error(e, "failed to alter table. resetting all");
                return false;
            }
        }

        /**
         * Adds sdk_version and signature with defaults so existing rows satisfy NOT NULL. Each
         * row's json is then parsed as AppPackage: sdk_version gets the minimum SDK version and
         * signature the SHA-1 signature. A parse failure or an update count other than one returns
         * false at once. The finally block closes the cursor on every path.
         */
        private boolean migrateSdkVersionAndSignature(SQLiteDatabase db) {
            // Add columns
            try {
                db.execSQL("ALTER TABLE app ADD COLUMN sdk_version INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE app ADD COLUMN signature TEXT NOT NULL DEFAULT ''");
            } catch (SQLException e) {
                AppLogHub.error(e, "failed to alter table, database is corrupted? resetting all");
                return false;
            }

            // Migrate contents
            Cursor c = db.query("app", new String[]{"_id", "json", "_author", "_package_name"}, null, null, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        // Update
                        long id = c.getLong(0);
                        String json = c.getString(1);
                        try {
                            AppPackage app = MapJsonEncoder.fromJson(json, AppPackage.class);

                            ContentValues cv = new ContentValues(2);
                            cv.put("sdk_version", Integer.valueOf(app.getMinSdkVersion()));
                            cv.put("signature", app.getSha1Signature());

                            int count = db.update("app", cv, "_id=?", new String[]{String.valueOf(id)});

                            // Any count other than exactly one row is treated as a failed
                            // migration.
                            if (count == 1) {
                                // fine
                            } else {
                                StringBuilder sb = new StringBuilder();
                                sb.append("failed to update");
                                sb.append(" app table _id=%d");

                                AppLogHub.warn(sb.toString(), id);
                                return false;
                            }
                        } catch (Exception e) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("failed to migrate");
                            sb2.append(" app table _id=%d");

                            AppLogHub.warn(sb2.toString(), id);
                            return false;
                        }
                    }
                } finally {
                    c.close();
                }
            }

            return true;
        }

        /**
         * Rebuilds each table in turn: rename it to a temp table, create the current schema, copy
         * the shared columns back, drop the temp table. The copy lists omit the new columns, so
         * copied rows get _distribution_id '' and NULL target_sdk_version, distribution_json and
         * install_last_update_time. The first SQLException stops the sequence and returns false.
         */
        private boolean rebuildTables(SQLiteDatabase db) {
            try {
                // App
                db.execSQL("ALTER TABLE app RENAME TO temp1");
                db.execSQL("CREATE TABLE app (" +
                    "_id INTEGER PRIMARY KEY NOT NULL," +
                    " _author TEXT NOT NULL," +
                    " _package_name TEXT NOT NULL," +
                    " _distribution_id TEXT NOT NULL DEFAULT ''," +
                    " serial INTEGER NOT NULL," +
                    " name TEXT NOT NULL," +
                    " icon TEXT NOT NULL," +
                    " digest TEXT NOT NULL," +
                    " labels TEXT," +
                    " message TEXT," +
                    " sdk_version INTEGER NOT NULL DEFAULT 0," +
                    " target_sdk_version INTEGER," +
                    " signature TEXT NOT NULL," +
                    " json TEXT NOT NULL," +
                    " distribution_json TEXT NULL," +
                    " UNIQUE (_author,_package_name,serial,_distribution_id)" +
                    ")");

                String appColumns = TextUtils.join(",",
                    new String[]{"_id", "_author", "_package_name", "serial", "name", "icon", "digest", "labels", "message", "sdk_version", "signature", "json"});

                // temp1 must already have sdk_version and signature; for files below version 7,
                // onUpgrade runs migrateSdkVersionAndSignature before this step to add them.
                db.execSQL("INSERT INTO app (" + appColumns + ") SELECT " + appColumns + " FROM temp1");
                db.execSQL("DROP TABLE temp1");

                // AppHead
                db.execSQL("ALTER TABLE app_head RENAME TO temp2");
                // The head key becomes author, package and distribution while _id stays unique, so
                // one release can head only one key.
                db.execSQL("CREATE TABLE app_head (" +
                    "_author TEXT NOT NULL," +
                    " _package_name TEXT NOT NULL," +
                    " _distribution_id TEXT NOT NULL DEFAULT ''," +
                    " _id INTEGER NOT NULL UNIQUE," +
                    "PRIMARY KEY (_author,_package_name,_distribution_id)" +
                    ")");

                String appHeadColumns = TextUtils.join(",",
                    new String[]{"_author", "_package_name", "_id"});

                db.execSQL("INSERT INTO app_head (" + appHeadColumns + ") SELECT " + appHeadColumns + " FROM temp2");
                // Built on app._distribution_id, the same index onCreate creates.
                db.execSQL("CREATE INDEX index_app_head_distribution_id ON " + "app" + " (" + "_distribution_id" + ")");
                db.execSQL("DROP TABLE temp2");

                // Installed
                db.execSQL("ALTER TABLE installed RENAME TO temp3");
                // _package_name is UNIQUE by itself, so a package can have only one installed row
                // whatever its author or distribution.
                db.execSQL("CREATE TABLE installed (" +
                    "_package_name TEXT UNIQUE," +
                    " _author TEXT," +
                    " _distribution_id TEXT NOT NULL DEFAULT ''," +
                    " _id INTEGER NULL UNIQUE," +
                    "installed_serial TEXT NULL," +
                    " installed_digest TEXT NOT NULL," +
                    " install_last_update_time INTEGER NULL," +
                    " UNIQUE (_author,_package_name,_distribution_id)" +
                    ")");

                String installedColumns = TextUtils.join(",",
                    new String[]{"_package_name", "_author", "_id", "installed_serial", "installed_digest"});

                db.execSQL("INSERT INTO installed (" + installedColumns + ") SELECT " + installedColumns + " FROM temp3");
                db.execSQL("DROP TABLE temp3");

                return true;
            } catch (SQLException e) {
                AppLogHub.error(e, "failed to alter table, database is corrupted? resetting all");
                return false;
            }
        }

        private boolean addDistributionJsonColumn(SQLiteDatabase db) {
            try {
                // Runs only for version 8; files below 8 get distribution_json from rebuildTables.
                db.execSQL("ALTER TABLE app ADD COLUMN distribution_json TEXT NULL");
                return true;
            } catch (SQLException e) {
                AppLogHub.error(e, "failed to alter table, database is corrupted? resetting all");
                return false;
            }
        }

        /**
         * Discards every row in all three tables; reached only on a downgrade or a failed upgrade
         * step.
         */
        private void dropAllAndRecreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS app");
            db.execSQL("DROP TABLE IF EXISTS app_head");
            db.execSQL("DROP TABLE IF EXISTS installed");
            onCreate(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();

            // Must stay identical to the CREATE statements in rebuildTables, so fresh and upgraded
            // files end with the same schema.
            db.execSQL("CREATE TABLE app (" +
                "_id INTEGER PRIMARY KEY NOT NULL," +
                " _author TEXT NOT NULL," +
                " _package_name TEXT NOT NULL," +
                " _distribution_id TEXT NOT NULL DEFAULT ''," +
                " serial INTEGER NOT NULL," +
                " name TEXT NOT NULL," +
                " icon TEXT NOT NULL," +
                " digest TEXT NOT NULL," +
                " labels TEXT," +
                " message TEXT," +
                " sdk_version INTEGER NOT NULL DEFAULT 0," +
                " target_sdk_version INTEGER," +
                " signature TEXT NOT NULL," +
                " json TEXT NOT NULL," +
                " distribution_json TEXT NULL," +
                " UNIQUE (_author,_package_name,serial,_distribution_id)" +
                ")");

            db.execSQL("CREATE TABLE app_head (" +
                "_author TEXT NOT NULL," +
                " _package_name TEXT NOT NULL," +
                " _distribution_id TEXT NOT NULL DEFAULT ''," +
                " _id INTEGER NOT NULL UNIQUE," +
                "PRIMARY KEY (_author,_package_name,_distribution_id)" +
                ")");

            db.execSQL("CREATE INDEX index_app_head_distribution_id ON " + "app" + " (" + "_distribution_id" + ")");

            db.execSQL("CREATE TABLE installed (" +
                "_package_name TEXT UNIQUE," +
                " _author TEXT," +
                " _distribution_id TEXT NOT NULL DEFAULT ''," +
                " _id INTEGER NULL UNIQUE," +
                "installed_serial TEXT NULL," +
                " installed_digest TEXT NOT NULL," +
                " install_last_update_time INTEGER NULL," +
                " UNIQUE (_author,_package_name,_distribution_id)" +
                ")");

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A file written at a version above 13 is wiped rather than read.
            dropAllAndRecreate(db);
        }

        /**
         * Steps run oldest first, and later ones rely on earlier ones. From 6:
         * migrateSdkVersionAndSignature, rebuildTables and cleanUpOrphans run, and the >= 8 guards
         * skip the column additions. From 8: addDistributionJsonColumn, cleanUpOrphans,
         * addTargetSdkVersionColumn and addInstallLastUpdateTimeColumn run. From 11 or 12, only
         * addInstallLastUpdateTimeColumn runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // every applicable step runs, even after an earlier one has failed
            boolean success = true;
            if (oldVersion < newVersion && oldVersion < 7) {
                success = migrateSdkVersionAndSignature(db) && success;
            }
            if (oldVersion < newVersion && oldVersion < 8) {
                success = rebuildTables(db) && success;
            }
            if (oldVersion < newVersion && oldVersion >= 8 && oldVersion < 9) {
                success = addDistributionJsonColumn(db) && success;
            }
            if (oldVersion < newVersion && oldVersion < 10) {
                success = cleanUpOrphans(db) && success;
            }
            if (oldVersion < newVersion && oldVersion >= 8 && oldVersion < 11) {
                success = addTargetSdkVersionColumn(db) && success;
            }
            if (oldVersion < newVersion && oldVersion >= 8 && oldVersion < 13) {
                success = addInstallLastUpdateTimeColumn(db) && success;
            }

            if (!success) {
                // drop everything and start over with a fresh schema
                dropAllAndRecreate(db);
            }
        }

        /**
         * Uses the database file named app_package.
         */
        private AppDatabaseHelper(Context ctx) {
            this(ctx, "app_package");
        }

        /**
         * Version 13 is the schema onCreate builds; SQLiteOpenHelper calls onUpgrade for files at
         * a lower version and onDowngrade for files at a higher one.
         */
        AppDatabaseHelper(Context ctx, String name) {
            super(ctx, name, null, 13);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Creates a new AppRecordDeleter per call; getWritableDatabase may create or migrate the
        // file on first use.
        return new AppRecordDeleter(this.databaseHelper.getWritableDatabase(), this.resolverWrapper).delete(uri, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Match codes from ProviderContract.uriMatcher split into the directory and single-item
        // MIME types; unmatched URIs give null.
        switch (ProviderContract.uriMatcher.match(uri)) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 12:
                return "vnd.android.cursor.dir/vnd.com.zenvevex.app";
            case 2:
            case 7:
            case 9:
            case 10:
            case 11:
                return "vnd.android.cursor.item/vnd.com.zenvevex.app";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Null values return null without opening the database.
        if (initialValues == null) {
            return null;
        }
        return new AppRecordInserter(this.databaseHelper.getWritableDatabase(), this.resolverWrapper).insert(uri, initialValues);
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; no database file is opened until the first read or write.
        this.databaseHelper = new AppDatabaseHelper(getContext());
        this.contentResolver = getContext().getContentResolver();
        this.resolverWrapper = new ChangeNotifierFactory(this.contentResolver);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Segment indexes assume the path shapes ProviderContract matches. The author is segment 1
        // and the package name segment 2 wherever both appear, while code 7 reads the package name
        // from segment 1.
        List<String> segments = uri.getPathSegments();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Default Join
        qb.setProjectionMap(createProjectionMap("app_head"));
        qb.setTables("app_head LEFT JOIN app USING (_id) LEFT JOIN installed USING (_author,_package_name,_distribution_id)");

        switch (ProviderContract.uriMatcher.match(uri)) {
            case 1:
                break;
            case 2:
                // appendWhereEscapeString writes each segment as a quoted SQL string literal; code
                // 2 matches only the head for the empty distribution id.
                qb.appendWhere("author=");
                qb.appendWhereEscapeString(segments.get(1));
                qb.appendWhere(" AND package_name=");
                qb.appendWhereEscapeString(segments.get(2));
                qb.appendWhere(" AND distribution_id=''");
                break;
            case 3:
                qb.appendWhere("author=");
                qb.appendWhereEscapeString(segments.get(1));
                break;
            case 4:
                qb.appendWhere("package_name=");
                qb.appendWhereEscapeString(segments.get(2));
                break;
            case 5:
                // Code 5 lists every release of the package in the empty distribution, not only
                // the head, each with its installed row if any.
                qb.setProjectionMap(createProjectionMap("app"));
                qb.setTables("app LEFT JOIN installed USING (_author,_package_name,_distribution_id)");
                qb.appendWhere("author=");
                qb.appendWhereEscapeString(segments.get(1));
                qb.appendWhere(" AND package_name=");
                qb.appendWhereEscapeString(segments.get(2));
                qb.appendWhere(" AND distribution_id=''");
                break;
            case 6:
            case 7:
                // Codes 6 and 7 share this branch, so the matcher runs again to add the package
                // filter only for 7. The LEFT JOIN keeps installed rows whose _id is NULL.
                if (ProviderContract.uriMatcher.match(uri) == 7) {
                    qb.appendWhere("package_name=");
                    qb.appendWhereEscapeString(segments.get(1));
                }
                qb.setProjectionMap(createProjectionMap("installed"));
                qb.setTables("installed LEFT JOIN app USING (_id)");
                break;
            case 8:
                qb.setProjectionMap(createProjectionMap("app"));
                qb.setTables("app LEFT JOIN installed USING (_author,_package_name,_distribution_id)");
                qb.appendWhere("digest=");
                qb.appendWhereEscapeString(segments.get(2));
                break;
            case 9:
                qb.setProjectionMap(createProjectionMap("app"));
                qb.setTables("app LEFT JOIN installed USING (_author,_package_name,_distribution_id)");
                qb.appendWhere("author=");
                qb.appendWhereEscapeString(segments.get(1));
                qb.appendWhere(" AND package_name=");
                qb.appendWhereEscapeString(segments.get(2));
                qb.appendWhere(" AND serial=");
                // Code 9 selects one release by author, package and serial in any distribution.
                qb.appendWhereEscapeString(segments.get(3));
                break;
            case 10:
                qb.setProjectionMap(createProjectionMap("app"));
                // Code 10 uses the head join but qualifies columns with app, returning the head of
                // one named distribution.
                qb.setTables("app_head LEFT JOIN app USING (_id) LEFT JOIN installed USING (_author,_package_name,_distribution_id)");
                qb.appendWhere("author=");
                qb.appendWhereEscapeString(segments.get(1));
                qb.appendWhere(" AND package_name=");
                qb.appendWhereEscapeString(segments.get(2));
                qb.appendWhere(" AND distribution_id=");
                qb.appendWhereEscapeString(segments.get(3));
                break;
            case 11:
                qb.appendWhere("distribution_id=");
                qb.appendWhereEscapeString(segments.get(2));
                break;
            case 12:
                // Code 12 joins each installed row to its own release as app1 and, through
                // app_head, to the current head release as app2. One row thus carries both the
                // installed release's columns and the head's json and _id.
                qb.setProjectionMap(createJoinedProjectionMap("app1", "app2"));
                qb.setTables("installed LEFT JOIN app as `app1`  ON installed._id = `app1`._id LEFT JOIN app_head ON installed._author = app_head._author AND installed._package_name = app_head._package_name AND installed._distribution_id = app_head._distribution_id LEFT JOIN app as `app2`  ON app_head._id = `app2`._id");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The caller's selection and arguments are combined with AND with the where text built
        // above.
        Cursor c = qb.query(this.databaseHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        // The cursor watches the requested URI, so a change notified for it through the content
        // resolver marks its data as changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    // projection for the given table joined with the app and installed tables
    public static Map<String, String> createProjectionMap(String table) {
        Map<String, String> map = new HashMap<>();

        // Columns found in more than one joined table are qualified with the driving table;
        // createProjectionMap("app_head") maps author to app_head._author AS author. Columns found
        // only in app or installed stay bare. distribution_id and _distribution_id name the same
        // column.
        map.put("_id", table + "._id AS _id");
        map.put("_distribution_id", table + "._distribution_id AS _distribution_id");
        map.put("author", table + "._author AS author");
        map.put("package_name", table + "._package_name AS package_name");
        map.put("distribution_id", table + "._distribution_id AS distribution_id");
        map.put("serial", "serial");
        map.put("name", "name");
        map.put("icon", "icon");
        map.put("digest", "digest");
        map.put("json", "json");
        map.put("labels", "labels");
        map.put("message", "message");
        map.put("sdk_version", "sdk_version");
        map.put("target_sdk_version", "target_sdk_version");
        map.put("signature", "signature");

        map.put("installed_serial", "installed_serial");
        map.put("installed_digest", "installed_digest");
        map.put("install_last_update_time", "install_last_update_time");

        map.put("distribution_json", "distribution_json");

        return map;
    }

    // projection for installed apps joined with their own app row and the app row of their head
    public static Map<String, String> createJoinedProjectionMap(String target_table_name, String source_table_name) {
        Map<String, String> map = new HashMap<String, String>();

        // Identity and install columns come from the installed row, so they stay filled even when
        // neither release matches.
        map.put("_id", "installed._id AS _id");
        map.put("_distribution_id", "installed._distribution_id AS _distribution_id");
        map.put("author", "installed._author AS author");
        map.put("package_name", "installed._package_name AS package_name");

        map.put("distribution_id", "installed._distribution_id AS distribution_id");
        map.put("installed_serial", "installed.installed_serial AS installed_serial");
        map.put("installed_digest", "installed.installed_digest AS installed_digest");
        map.put("install_last_update_time", "installed.install_last_update_time AS install_last_update_time");

        for (String key : new String[]{
            "serial",
            "name",
            "icon",
            "digest",
            "json",
            "labels",
            "message",
            "sdk_version",
            "target_sdk_version",
            "signature",
            "distribution_json"
        }) {
            // Release columns come from target_table_name, the installed row's own release in the
            // code 12 query.
            map.put(key, target_table_name + "." + key + " AS " + key);
        }

        // Only the head release's json and row id come from source_table_name, under names that do
        // not clash with the release columns.
        map.put("app_head_json", source_table_name + "." + "json" + " AS app_head_json");
        map.put("app_head_row_id", source_table_name + "." + "_id" + " AS app_head_row_id");

        return map;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Updates always throw; this provider writes records only through insert and delete.
        throw new UnsupportedCallError("Do not support update");
    }

    @Override
    public void shutdown() {
        // The helper exists only after onCreate, hence the null check; below API 24 the database
        // is left open.
        if (Build.VERSION.SDK_INT >= 24 && this.databaseHelper != null) {
            this.databaseHelper.close();
        }
    }
}
