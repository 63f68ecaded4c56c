/*
 * Stores app package entries in a content provider, converts them to and from AppPackage objects,
 * and links them to APK files on disk through MD5 digests. Lookups build URIs from
 * ProviderContract paths made of owner, package name and an optional distribution id, and
 * fromCursor turns each row into an AppPackage. Installed state moves from PackageManager into an
 * AppPackage through refreshFromPackageManager, and storeInstalled then writes it to the installed
 * table. saveToDatabase writes package rows as JSON. getInstance shares one instance, built on the
 * application context, across the process.
 */
package app.model;

import app.core.PackageFiles;

import hash.DigestAlgorithm;
import hash.DigestValue;
import hash.Digests;

import app.io.FileUtils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenvevex.api.entity.AppOwner;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import logging.AppLogHub;

import identity.BinaryListArgs;
import identity.DistributionKey;
import identity.PackageEntryKey;

import app.database.provider.ProviderContract;

import app.extensions.ContentResolverExtensionsKt;
import app.extensions.CursorExtensionsKt;

import app.terms.MapJsonEncoder;

public class AppPackageStore {
    /**
     * getInstance stores only an instance built on the application context, so the static field
     * does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppPackageStore instance;
    /**
     * Guards the creation step of getInstance so that two threads cannot each build an instance.
     */
    private static final Object instanceLock = new Object();

    /**
     * Package-private and shared by every query, insert and delete in this class.
     */
    final ContentResolver resolver;
    private final Context context;

    public AppPackageStore(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Uses double-checked locking: the volatile read skips the lock once the instance exists.
     * After that, the context argument of later calls is ignored.
     */
    public static AppPackageStore getInstance(Context context) {
        if (instance != null) return instance;
        AppPackageStore localInstance;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AppPackageStore(context.getApplicationContext());
            }
            localInstance = instance;
        }
        return localInstance;
    }

    /**
     * Remove all the entries that aren't associated with a distribution
     */
    public void removeUnbound() {
        // Only rows whose distribution_id equals the empty string match. In SQL a NULL
        // distribution_id does not compare equal to '', so those rows are kept.
        resolver.delete(ProviderContract.packageUri, "distribution_id == ''", null);
        resolver.delete(ProviderContract.installedUri, "distribution_id == ''", null);
    }

    /**
     * Returns true when there is no cache directory. Otherwise it keeps deleting after a failure
     * and returns false if any single file could not be removed. A non-empty subdirectory counts
     * as a failure, because File.delete does not remove contents.
     */
    public boolean deleteCachedFiles() {
        boolean result = true;
        File cacheDir = getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, and that
            // case counts as nothing to delete.
            if (files == null) return true;
            for (File f : files) {
                if (!f.delete()) {
                    result = false;
                }
            }
        }
        return result;
    }

    public int countEntries() {
        return ContentResolverExtensionsKt.countRows(resolver, ProviderContract.packageUri);
    }

    /**
     * Owner and package name are appended as already-encoded segments, while distributionId goes
     * through appendPath and is encoded. Returns true when the provider reports at least one
     * deleted row.
     */
    public boolean deleteEntry(String packageName, String owner, String distributionId) {
        Uri.Builder builder = ProviderContract.packageUri.buildUpon()
                .appendEncodedPath(owner)
                .appendEncodedPath(packageName);
        if (distributionId != null) {
            builder.appendPath(distributionId);
        }
        int rows = resolver.delete(builder.build(), null, null);
        return rows != 0;
    }

    /**
     * @apiNote This method will change the state of {@code app}
     */
    public boolean refreshInstalledState(AppPackage app) {
        // Returns false and leaves app untouched when there is no stored row, or when the stored
        // row has no installed serial.
        if (app == null) return false;
        AppPackage different = findPackage(
                app.getAppOwner().getName(), app.getPackageName(), app.getDistributionId()
        );
        if (different == null || different.getInstalledSerial() == null) {
            return false;
        }
        // Copies only the four installed fields. Catalog fields such as revision and JSON data on
        // app keep their current values.
        app.setInstalledMd5(different.getInstalledMd5());
        app.setInstalledSerial(different.getInstalledSerial());
        app.setInstalledSignature(different.getInstalledSignature());
        app.setInstalledLastUpdateTime(different.getInstalledLastUpdateTime());
        return true;
    }

    /**
     * Returns the first row under owner/packageName, plus distributionId when it is given. Returns
     * null when either key is null, the provider returns no cursor, or no row matches.
     */
    public AppPackage findPackage(String owner, String packageName, String distributionId) {
        if (owner == null || packageName == null) return null;

        Cursor c = null;
        AppPackage appPackage;
        try {
            Uri.Builder builder = ProviderContract.packageUri.buildUpon()
                    .appendPath(owner)
                    .appendPath(packageName);
            if (distributionId != null) {
                builder.appendPath(distributionId);
            }
            c = resolver.query(builder.build(), null, null, null, null);
            if (c == null) return null;
            if (!c.moveToFirst()) return null;
            appPackage = fromCursor(c);
        } finally {
            // The cursor is closed even when fromCursor throws while building the entry.
            if (c != null) c.close();
        }
        return appPackage;
    }

    /**
     * appendPath encodes the whole path, slashes included, as one segment under distributionUri.
     * Only the first matching row is returned.
     */
    public AppPackage findFirstByPath(String path) {
        if (path == null) return null;
        Uri.Builder builder = ProviderContract.distributionUri.buildUpon()
                .appendPath(path);
        Cursor c = resolver.query(builder.build(), null, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @SuppressLint("Range")
    public AppPackage findByPackageName(String packageName) {
        if (packageName == null) return null;
        // With owner null, any installed row of the package with a non-null installed_serial
        // qualifies.
        return findInstalled(packageName, null);
    }

    /**
     * Find an installed application by package name
     * and returns nullable application
     *
     * @param packageName should not be null
     * @param owner       If {@code owner} is not null, it returns the application
     *                    that has the same author with {@code owner}
     */
    @SuppressLint("Range")
    public AppPackage findInstalled(String packageName, String owner) {
        // Selection example: findInstalled("pkg", "dev") sends "installed_serial IS NOT NULL AND
        // author = ?" with args ["dev"] to installedUri/pkg. Without an owner, only the serial
        // condition is kept.
        String where;
        String[] params = null;
        if (owner != null) {
            where = String.format(Locale.US, "%s IS NOT NULL AND %s = ?",
                    "installed_serial", "author");
            params = new String[]{owner};
        } else {
            where = String.format(Locale.US, "%s IS NOT NULL",
                    "installed_serial");
        }
        Uri.Builder builder = ProviderContract.installedUri.buildUpon()
                .appendPath(packageName);
        Cursor cursor = resolver.query(builder.build(), null, where, params, null);
        AppPackage appPackage = null;
        // A missing cursor is treated the same as no match.
        if (cursor == null) return null;
        try {
            if (cursor.moveToFirst()) {
                appPackage = AppPackageStore.fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return appPackage;
    }

    /**
     * The packages subdirectory of the external cache. Returns null when external storage is
     * unavailable or the directory cannot be created, and getApkPath then falls back to a bare
     * file name.
     */
    public File getCacheDir() {
        File file = context.getExternalCacheDir();
        if (file == null) return null;
        file = new File(file, "packages");
        if (!FileUtils.ensureDirectory(file).isDirectory()) {
            return null;
        }
        return file;
    }

    public String getApkPath(AppPackage p) {
        if (p == null) return null;
        // Example: owner "dev", package "com.example.app" and revision 12 give
        // "dev-com.example.app.12.apk".
        String svrPackageStr = String.format(Locale.US, "%s-%s.%d.apk",
                p.getAppOwner().getName(), p.getPackageName(), p.getRevision());
        File f = getCacheDir();
        // A bare name has no separator, so getFileFor resolves it inside the app's files
        // directory.
        if (f == null) return svrPackageStr;

        return new File(f, svrPackageStr).getAbsolutePath();
    }

    public boolean hasEntries(String digest) {
        // The digest becomes a path segment, and any row counted under it makes the result true.
        Uri uri = ProviderContract.allPackagesUri.buildUpon().appendPath(digest).build();
        return 0 < ContentResolverExtensionsKt.countRows(resolver, uri);
    }

    /**
     * @see #findAllByPackage(String, String)
     */
    public boolean isInstalledFromFile(String packageName) {
        // Hashes the APK that PackageFiles finds for the package. Returns true only when exactly
        // one stored entry has that package name and digest, so a digest shared by several entries
        // gives false.
        final File file = PackageFiles.getApkFile(context, packageName);
        if (file == null) return false;

        final DigestValue hasher = Digests.ofFile(file, DigestAlgorithm.Md5.INSTANCE);
        if (hasher == null) return false;

        AppPackage[] appPackages = this.findAllByPackage(packageName, hasher.hex());
        return appPackages != null && appPackages.length == 1;
    }

    /**
     * Check whether {@code app} is cached or not
     */
    public boolean isCached(AppPackage app) {
        // Recomputes the cache path from owner, package and revision, hashes the file there, and
        // asks for a stored entry of the same package with that digest. The matching entry may
        // have a different owner or revision than app.
        if (app == null) return false;

        final String apkPath = this.getApkPath(app);
        if (apkPath == null) return false;

        final File file = getFileFor(this.context, apkPath);
        if (!file.exists()) return false;

        final DigestValue hasher = Digests.ofFile(file, DigestAlgorithm.Md5.INSTANCE);
        if (hasher == null) return false;

        AppPackage foundApp = this.findByDigest(app.getPackageName(), hasher.hex());

        return foundApp != null;
    }

    /**
     * A path containing a separator is used as is, a bare name is resolved in the files directory
     */
    public static File getFileFor(Context context, String path) {
        // A path with a separator, absolute or relative, is used as given. The SDK check picks the
        // same directory either way.
        if (path.contains("/")) {
            return new File(path);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return new File(context.getFilesDir(), path);
        }
        return new File(context.getFilesDir(), path);
    }

    /**
     * Rows come sorted by installed_serial, then serial, both descending. The first row whose
     * installed_serial equals its serial wins, otherwise the first row in that order. Example:
     * rows (serial 5, installed 3) and (serial 3, installed 3) give the second row.
     */
    private AppPackage findByDigest(String packageName, String digest) {
        if (packageName == null || digest == null) return null;
        Uri md5Uri = ProviderContract.md5Uri.buildUpon().appendPath(digest).build();
        String query = "package_name=?";
        String[] params = new String[]{packageName};
        final String sortOrder = "installed_serial DESC, serial DESC";

        AppPackage appPackage = null;
        Cursor c = resolver.query(md5Uri, null, query, params, sortOrder);
        if (c == null) return null;

        try {
            final int serialIndex = c.getColumnIndex("serial");
            final int installedIndex = c.getColumnIndex("installed_serial");

            while (c.moveToNext()) {
                boolean hasInstalled = c.getInt(installedIndex) == c.getInt(serialIndex);
                if (hasInstalled) {
                    appPackage = fromCursor(c);
                    break;
                }
            }
            // The loop has already run past the last row, so moveToFirst is needed to read the
            // top-sorted row for the fallback.
            if (appPackage == null && c.moveToFirst()) {
                appPackage = fromCursor(c);
            }
        } finally {
            c.close();
        }

        return appPackage;
    }

    /**
     * If the package is not installed, every installed field on app is cleared. Otherwise it
     * records the SHA-1 of the first signature and the PackageInfo. The APK is rehashed only when
     * lastUpdateTime has changed.
     */
    public void refreshFromPackageManager(final AppPackage app) {
        if (app == null) return;
        PackageManager pm = context.getPackageManager();
        final String packageName = app.getPackageName();
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES is needed so that packageInfo.signatures is filled for the digest
            // below.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            app.setInstalledMd5(null);
            app.setInstalledSignature(null);
            app.setInstalledSerial(null);
            app.setInstalledPackageInfo(null);
            app.setInstalledLastUpdateTime(null);
            return;
        }
        final String path = packageInfo.applicationInfo.sourceDir;
        final String signature = Digests.ofSignature(packageInfo.signatures[0], DigestAlgorithm.Sha1.INSTANCE).hex();
        app.setInstalledSignature(signature);
        app.setInstalledPackageInfo(packageInfo);
        final Long appLastUpdateTime = app.getInstalledLastUpdateTime();
        // The Long is unboxed for the comparison. An unchanged timestamp keeps the serial and MD5
        // already on app, which avoids hashing the whole APK again.
        if (appLastUpdateTime != null && packageInfo.lastUpdateTime == appLastUpdateTime) return;

        app.setInstalledLastUpdateTime(packageInfo.lastUpdateTime);

        // Hashes the installed APK at sourceDir. If hashing fails, the earlier serial and digest
        // stay on app.
        final DigestValue hasher = Digests.ofFile(new File(path), DigestAlgorithm.Md5.INSTANCE);
        if (hasher == null) {
            return;
        }
        final String digest = hasher.hex();
        // The serial stored for the same digest is tried first, and a guess from the digest
        // entries comes second. The serial may end up null.
        Integer serial = findMatchingSerial(app, digest);

        if (serial == null) {
            serial = findRevision(app, digest);
        }

        app.setInstalledSerial(serial);
        app.setInstalledMd5(digest);
    }

    /**
     * @see #saveToDatabase(AppPackage, Distribution)
     */
    public boolean storeInstalled(AppPackage app) {
        // A null installed MD5 means not installed, so every installed row for the package name is
        // deleted, whatever the owner or distribution.
        if (app == null) return false;

        String md5 = app.getInstalledMd5();
        if (md5 == null) {
            return deleteByPackageName(app.getPackageName());
        }
        // The serial may be null when no stored revision matches the digest; the row is then kept
        // unlinked.
        return insertInstalled(
                app.getPackageName(),
                app.getAppOwner().getName(),
                app.getDistributionId(),
                app.getInstalledSerial(),
                app.getInstalledLastUpdateTime(),
                md5
        );
    }

    /**
     * Insert the installation state into the DB
     * This method does not perform any checks, so the responsibility will be up to the caller.
     *
     * @see #storeInstalled(AppPackage)
     */
    public boolean insertInstalled(final String packageName, final String author,
                                   final String distributionId,
                                   final Integer installedSerial, final Long installedLastUpdateTime,
                                   final String installedDigest) {
        // Null Integer and Long values are stored as SQL NULL by ContentValues.put. The result is
        // true when the provider returns a URI for the insert.
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("author", author);
        // Writes an explicit NULL so the column is present in the insert even without a
        // distribution.
        if (distributionId != null) {
            values.put("distribution_id", distributionId);
        } else {
            values.putNull("distribution_id");
        }
        values.put("installed_serial", installedSerial);
        values.put("install_last_update_time", installedLastUpdateTime);
        values.put("installed_digest", installedDigest);
        Uri uri = resolver.insert(ProviderContract.installedUri, values);
        return uri != null;
    }

    /**
     * Reuses the serial stored earlier only when the stored installed digest equals the new one,
     * which means the APK has not changed since it was last recorded.
     */
    private Integer findMatchingSerial(AppPackage app, String digest) {
        AppPackage sameApp = findPackage(
                app.getAppOwner().getName(), app.getPackageName(), app.getDistributionId()
        );
        if (sameApp != null && sameApp.getInstalledMd5() != null
                && TextUtils.equals(sameApp.getInstalledMd5(), digest)) {
            return sameApp.getInstalledSerial();
        }

        return null;
    }

    /**
     * Guess the installed revision from the entries that have the same digest
     */
    private Integer findRevision(AppPackage app, String digest) {
        // The first candidate counts only when its owner and distribution id match app's. A single
        // candidate gives its revision, and several give the first one's installed serial when
        // that is set. With no candidates, app's own package MD5 is compared: for example, a
        // matching digest with revision 7 gives 7.
        AppPackage[] appPackages = findAllByPackage(app.getPackageName(), digest);
        if (appPackages != null && appPackages.length > 0) {
            if (app.getAppOwner().equals(appPackages[0].getAppOwner())
                    && TextUtils.equals(app.getDistributionId(), appPackages[0].getDistributionId())) {
                if (appPackages.length == 1) {
                    return appPackages[0].getRevision();
                }
                if (appPackages[0].getInstalledSerial() != null) {
                    return appPackages[0].getInstalledSerial();
                }
            }
        } else if (TextUtils.equals(digest, app.getPackageMd5())) {
            return app.getRevision();
        }
        return null;
    }

    /**
     * Deletes every installed row under the package name, whatever the author or distribution.
     * Returns whether any row was removed.
     */
    public boolean deleteByPackageName(String packageName) {
        Uri uri = ProviderContract.installedUri.buildUpon().appendPath(packageName).build();
        int result = resolver.delete(uri, null, null);
        return result > 0;
    }

    /**
     * Walks every package row and keeps the ones whose owner, package and distribution key are in
     * mPackageIdentities. Each other row is deleted, along with its installed rows for the same
     * author and distribution id.
     */
    public void removeStaleEntries(Set<PackageEntryKey> mPackageIdentities) {
        Cursor cursor = resolver.query(
                ProviderContract.packageUri,
                new String[]{"author", "package_name", "distribution_id"},
                null, null, null
        );
        if (cursor == null) return;

        try {
            while (cursor.moveToNext()) {
                final String owner = cursor.getString(cursor.getColumnIndexOrThrow("author"));
                final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                final String distributionId = cursor.getString(cursor.getColumnIndexOrThrow("distribution_id"));

                // An empty or null distribution id becomes a null key, so rows without a
                // distribution compare equal to keys built without one.
                PackageEntryKey remoteIdentity = new PackageEntryKey(
                        new BinaryListArgs(owner, packageName),
                        TextUtils.isEmpty(distributionId) ? null : new DistributionKey(distributionId)
                );

                if (mPackageIdentities.contains(remoteIdentity)) {
                    continue;
                }

                Uri.Builder builder = ProviderContract.packageUri.buildUpon()
                        .appendPath(owner).appendPath(packageName);
                // The distribution segment is added only when present, which mirrors the URI shape
                // used by findPackage.
                if (!TextUtils.isEmpty(distributionId)) {
                    builder.appendPath(distributionId);
                }
                resolver.delete(builder.build(), null, null);

                resolver.delete(
                        ProviderContract.installedUri.buildUpon().appendPath(packageName).build(),
                        "author=? AND distribution_id=?",
                        new String[]{owner, distributionId});
            }
        } finally {
            cursor.close();
        }
    }

    public AppPackage findCached(String packageName) {
        // Looks up the stored entry that matches the digest of the APK file PackageFiles gives for
        // this package.
        return findFromFile(packageName, PackageFiles.getApkFile(context, packageName));
    }

    /**
     * Find an application of {@code packageName} by the digest of {@code file}
     */
    public AppPackage findFromFile(String packageName, File file) {
        // Returns null when there is no file or it cannot be hashed. Otherwise the result follows
        // the selection rule of findByDigest.
        if (file == null) return null;

        DigestValue hasher = Digests.ofFile(file, DigestAlgorithm.Md5.INSTANCE);
        if (hasher == null) return null;

        return findByDigest(packageName, hasher.hex());
    }

    /**
     * The entry whose installed serial equals its serial, if any, comes first
     */
    public AppPackage[] findAllByPackage(String packageName, String digest) {
        // Makes two passes. The first finds the first row whose installed_serial equals its serial
        // and puts it at index 0. The second fills the rest in cursor order and skips that
        // position. Example: three rows with the match at position 1 give [row1, row0, row2], and
        // with no match the cursor order is kept.
        if (packageName == null || digest == null) return null;

        Uri uri = ProviderContract.md5Uri.buildUpon().appendPath(digest).build();
        String where = "package_name=?";
        String[] args = new String[]{packageName};
        String sortOrder = null;

        AppPackage[] result = null;

        Cursor cursor = resolver.query(uri, null, where, args, sortOrder);
        // Returns null, not an empty array, when the query finds nothing, and the cursor is still
        // closed.
        if (CursorExtensionsKt.isNullOrEmpty(cursor)) {
            if (cursor != null) cursor.close();
            return null;
        }

        try {
            result = new AppPackage[cursor.getCount()];
            final int installedIndex = cursor.getColumnIndex("installed_serial");
            final int serialIndex = cursor.getColumnIndex("serial");

            int currentPosition = -1;
            for (int i = 0; cursor.moveToNext(); i++) {
                boolean hasInstalled = cursor.getInt(installedIndex) == cursor.getInt(serialIndex);
                if (hasInstalled) {
                    result[0] = fromCursor(cursor);
                    currentPosition = i;
                    break;
                }
            }

            // Writing starts at slot 1 when slot 0 already holds the matched row, so the array is
            // filled exactly once.
            int i = currentPosition == -1 ? 0 : 1;
            cursor.moveToFirst();
            int k = 0;
            do {
                if (k != currentPosition) {
                    result[i] = fromCursor(cursor);
                    i++;
                }
                k++;
            } while (cursor.moveToNext());

        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Delete the result which matches {@code packageName}
     *
     * @return deleted rows
     */
    public int removeInstalled(String packageName) {
        // A null package name deletes nothing and returns 0. Otherwise it returns the provider's
        // count of deleted installed rows.
        if (packageName == null) return 0;
        return resolver.delete(
                ProviderContract.installedUri.buildUpon().appendPath(packageName).build(),
                null, null);
    }

    /**
     * Save the entries which will be cached
     *
     * @param app          the application associated with {@code distribution}
     * @param distribution @nullable The distribution that has {@code application} if not null
     */
    public boolean saveToDatabase(AppPackage app, Distribution distribution) {
        // Needs at least one of the two arguments. Without a SHA-1 signature nothing is written
        // and the method returns false.
        if (app == null && distribution == null) {
            AppLogHub.warn("application and distribution are null");
            return false;
        }
        // When a distribution is given, its application is checked and app is ignored.
        AppPackage application = distribution != null ? distribution.getApplication() : app;
        if (application.getSha1Signature() == null) return false;

        ContentValues values = new ContentValues();
        // A distribution is stored whole as distribution_json. Otherwise the application JSON goes
        // into the json column.
        if (distribution != null) {
            String distributionJson = MapJsonEncoder.toJson(distribution);
            values.put("distribution_json", distributionJson);
        } else {
            values.put("json", MapJsonEncoder.toJson(app));
        }
        Uri uri;
        try {
            uri = resolver.insert(ProviderContract.packageUri, values);
        } catch (SQLiteException exception) {
            AppLogHub.error(exception, "the sql exception happened on non-null signature");
            throw exception;
        } catch (IllegalArgumentException exception) {
            AppLogHub.error(exception, "Failed to insert app data");
            return false;
        }
        return uri != null;
    }

    @SuppressLint("Range")
    public static AppPackage fromCursor(Cursor c) {
        String json = c.getString(c.getColumnIndexOrThrow("json"));
        AppPackage appPackage = null;

        if (!TextUtils.isEmpty(json)) {
            appPackage = MapJsonEncoder.fromJson(json, AppPackage.class);
        }

        if (appPackage == null) {
            @SuppressWarnings("unchecked")
            List emptyList = Collections.EMPTY_LIST;

            appPackage = new AppPackage(
                    c.getString(c.getColumnIndex("name")),
                    new AppOwner(c.getString(c.getColumnIndex("author"))),
                    c.getString(c.getColumnIndex("package_name")),
                    c.getInt(c.getColumnIndex("serial")),
                    null,
                    0L,
                    c.getString(c.getColumnIndex("digest")),
                    c.getString(c.getColumnIndex("icon")),
                    "",
                    c.getString(c.getColumnIndex("signature")),
                    "1",
                    null,
                    String.valueOf(c.getInt(c.getColumnIndex("sdk_version"))),
                    c.getInt(c.getColumnIndex("target_sdk_version")),
                    emptyList,
                    emptyList,
                    emptyList,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }

        // Distribution ID
        appPackage.setDistributionId(CursorExtensionsKt.getStringOrNull(c, "distribution_id"));

        // These columns are applied after JSON parsing, so the row's installed values replace any
        // found in the JSON, and NULL columns become null fields.
        appPackage.setInstalledSerial(CursorExtensionsKt.getIntOrNull(c, "installed_serial"));

        appPackage.setInstalledMd5(CursorExtensionsKt.getStringOrNull(c, "installed_digest"));

        appPackage.setInstalledLastUpdateTime(CursorExtensionsKt.getLongOrNull(c, "install_last_update_time"));

        appPackage.setDistributionJson(CursorExtensionsKt.getStringOrNull(c, "distribution_json"));

        return appPackage;
    }
}
