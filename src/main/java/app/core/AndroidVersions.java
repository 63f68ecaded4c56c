/*
 * Maps Android API levels to their public release version strings and works out the device's
 * effective SDK level. A static block fills a sparse array when the class loads. The array is
 * keyed by Build.VERSION_CODES constants. getVersionName looks a level up there and falls back to
 * an "api-N" label for levels the table does not hold. SDK_LEVEL counts a developer-preview build
 * as the next API level, so callers can gate features on the release being previewed.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;

import java.util.Locale;

public final class AndroidVersions {
    /**
     * Initial capacity 31 matches the number of entries the static block puts. SparseArray grows
     * if more are added and keeps keys sorted for binary-search lookup.
     */
    private static final SparseArray<String> VERSION_NAMES = new SparseArray<>(31);

    public static String getVersionName(int osLevel) {
        String known = VERSION_NAMES.get(osLevel);
        // Locale.US keeps the digits ASCII whatever the device locale is. For example, level 31
        // (S) returns "12", while a level absent from the table, such as 33, returns "api-33".
        return known != null ? known : String.format(Locale.US, "api-%d", osLevel);
    }

    /**
     * Add 1 to the value if it is released as Developer Preview
     */
    @SuppressLint("ObsoleteSdkInt")
    public static final int SDK_LEVEL = Build.VERSION.SDK_INT
            + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.PREVIEW_SDK_INT > 0 ? 1 : 0);

    static {
        // Entries are added in ascending API order. A new release needs one more put here, and
        // raising the capacity above keeps it from growing.
        VERSION_NAMES.put(Build.VERSION_CODES.BASE, "1.0");
        VERSION_NAMES.put(Build.VERSION_CODES.BASE_1_1, "1.1");
        VERSION_NAMES.put(Build.VERSION_CODES.CUPCAKE, "1.5");
        VERSION_NAMES.put(Build.VERSION_CODES.DONUT, "1.6");
        VERSION_NAMES.put(Build.VERSION_CODES.ECLAIR, "2.0");
        VERSION_NAMES.put(Build.VERSION_CODES.ECLAIR_0_1, "2.0.1");
        VERSION_NAMES.put(Build.VERSION_CODES.ECLAIR_MR1, "2.1");
        VERSION_NAMES.put(Build.VERSION_CODES.FROYO, "2.2");
        VERSION_NAMES.put(Build.VERSION_CODES.GINGERBREAD, "2.3");
        VERSION_NAMES.put(Build.VERSION_CODES.GINGERBREAD_MR1, "2.3.3");
        VERSION_NAMES.put(Build.VERSION_CODES.HONEYCOMB, "3.0");
        VERSION_NAMES.put(Build.VERSION_CODES.HONEYCOMB_MR1, "3.1");
        VERSION_NAMES.put(Build.VERSION_CODES.HONEYCOMB_MR2, "3.2");
        VERSION_NAMES.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH, "4.0");
        VERSION_NAMES.put(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, "4.0.3");
        VERSION_NAMES.put(Build.VERSION_CODES.JELLY_BEAN, "4.1");
        VERSION_NAMES.put(Build.VERSION_CODES.JELLY_BEAN_MR1, "4.2");
        VERSION_NAMES.put(Build.VERSION_CODES.JELLY_BEAN_MR2, "4.3");
        VERSION_NAMES.put(Build.VERSION_CODES.KITKAT, "4.4");
        VERSION_NAMES.put(Build.VERSION_CODES.KITKAT_WATCH, "4.4W");
        VERSION_NAMES.put(Build.VERSION_CODES.LOLLIPOP, "5.0");
        VERSION_NAMES.put(Build.VERSION_CODES.LOLLIPOP_MR1, "5.1");
        VERSION_NAMES.put(Build.VERSION_CODES.M, "6.0");
        VERSION_NAMES.put(Build.VERSION_CODES.N, "7.0");
        VERSION_NAMES.put(Build.VERSION_CODES.N_MR1, "7.1");
        VERSION_NAMES.put(Build.VERSION_CODES.O, "8");
        VERSION_NAMES.put(Build.VERSION_CODES.O_MR1, "8.1");
        VERSION_NAMES.put(Build.VERSION_CODES.P, "9");
        VERSION_NAMES.put(Build.VERSION_CODES.Q, "10");
        VERSION_NAMES.put(Build.VERSION_CODES.R, "11");
        VERSION_NAMES.put(Build.VERSION_CODES.S, "12");
    }
}
