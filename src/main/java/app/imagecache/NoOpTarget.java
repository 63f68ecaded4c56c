/*
 * Picasso Target whose callbacks do nothing beyond Kotlin non-null checks. It only carries a
 * target object so that TargetBase equality can match it against other targets wrapping that
 * object.
 */
package app.imagecache;

import kotlin.jvm.internal.Intrinsics;

import com.squareup.picasso.Picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

final class NoOpTarget extends TargetBase<Object> {
    public NoOpTarget(Object target) {
        super(target);
        Intrinsics.checkNotNullParameter(target, "target");
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        Intrinsics.checkNotNullParameter(e, "e");
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(from, "from");
    }
}
