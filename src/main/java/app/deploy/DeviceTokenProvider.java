/*
 * Supplies one random device token per app install, holding it in a static cache that is backed by
 * the common shared preferences under the key "deviceToken". The fast path reads the cache without
 * locking. The lock guards the load-or-create step so that concurrent first callers settle on one
 * value. Only a newly made token is written back to preferences, and that write happens after the
 * lock is released.
 */
package app.deploy;

import kotlin.jvm.internal.Intrinsics;

import app.extensions.ZenveVexExtensionsKt;
import kotlin.Unit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceTokenProvider {
    private static final Object lock = new Object();
    private static String cachedDeviceToken;
    public static final DeviceTokenProvider instance = new DeviceTokenProvider();

    private DeviceTokenProvider() {
    }

    // Returns the cached token, else the stored one, else stores and returns a new random UUID.
    public final String getDeviceToken(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // This read takes no lock: once any caller has filled the cache, later calls return
        // without touching preferences.
        String it = cachedDeviceToken;
        if (it != null) {
            Intrinsics.checkNotNull(it);
            return it;
        }

        SharedPreferences sharedPrefs = ZenveVexExtensionsKt.getCommonSharedPreferences(context);

        Object token;
        synchronized (lock) {
            // The cache is checked again under the lock because another thread may have filled it
            // between the first check and entering this block.
            token = cachedDeviceToken;
            if (token != null) {
                String result = cachedDeviceToken;
                Intrinsics.checkNotNull(result);
                return result;
            }
            token = sharedPrefs.getString("deviceToken", null);
            cachedDeviceToken = (String) token;
            if (token != null) {
                String result = cachedDeviceToken;
                Intrinsics.checkNotNull(result);
                return result;
            }
            cachedDeviceToken = UUID.randomUUID().toString();
            Unit unit = Unit.INSTANCE;
        }
        Intrinsics.checkNotNull(sharedPrefs);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString("deviceToken", cachedDeviceToken);
        edit.apply();
        String result = cachedDeviceToken;
        Intrinsics.checkNotNull(result);
        return result;
    }

}
