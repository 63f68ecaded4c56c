/*
 * Sets BitmapFactory.Options.inMutable, but forces it to false on API 26 and above when the
 * preferred config is HARDWARE, since hardware bitmaps cannot be mutable.
 */
package app.android;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;


public final class BitmapFactoryOptionsKt {
    public static final void setMutable(BitmapFactory.Options options, boolean mutable) {
        Intrinsics.checkNotNullParameter(options, "<this>");

        options.inMutable = mutable && !(Build.VERSION.SDK_INT >= 26 && options.inPreferredConfig == Bitmap.Config.HARDWARE);
    }
}
