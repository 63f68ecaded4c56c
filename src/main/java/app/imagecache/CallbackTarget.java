/*
 * Picasso Target that passes load events to caller-supplied callbacks, holding both the target
 * object and the callbacks only weakly. Placeholder and error drawables go to the drawable
 * callback, and loaded bitmaps go to the bitmap callback. Each event is silently dropped once the
 * target or the needed callback has been collected. Failures are logged through Timber before
 * delivery.
 */
package app.imagecache;

import kotlin.jvm.internal.Intrinsics;

import com.squareup.picasso.Picasso;

import kotlin.Unit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import kotlin.jvm.functions.Function2;

import java.lang.ref.WeakReference;

import timber.log.Timber;

final class CallbackTarget<T> extends TargetBase<T> {

    private final WeakReference<Function2<T, Bitmap, Unit>> bitmapCallback;
    private final WeakReference<Function2<T, Drawable, Unit>> drawableCallback;

    public CallbackTarget(
            T target,
            Function2<? super T, ? super Bitmap, Unit> onLoadBitmap,
            Function2<? super T, ? super Drawable, Unit> onLoadDrawable
    ) {
        super(target);
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(onLoadBitmap, "onLoadBitmap");
        Intrinsics.checkNotNullParameter(onLoadDrawable, "onLoadDrawable");

        // Only weak references keep the callbacks, so a lambda that nothing else references can be
        // collected and its events then stop arriving. Callers must keep the callbacks strongly
        // reachable themselves.
        this.bitmapCallback = new WeakReference<>((Function2<T, Bitmap, Unit>) onLoadBitmap);
        this.drawableCallback = new WeakReference<>((Function2<T, Drawable, Unit>) onLoadDrawable);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        Intrinsics.checkNotNullParameter(e, "e");

        Timber.e(e, "failed to resolve a bitmap");
        T target = getTarget().get();
        if (target == null) return;

        Function2<T, Drawable, Unit> callback = drawableCallback.get();
        if (callback == null) return;

        // errorDrawable is not null-checked here; the callback receives it as passed.
        callback.invoke(target, errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeholder) {
        T target = getTarget().get();
        if (target == null) return;

        Function2<T, Drawable, Unit> callback = drawableCallback.get();
        if (callback == null) return;

        // The placeholder goes through the same drawable callback as the error drawable, so that
        // callback must handle both cases.
        callback.invoke(target, placeholder);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(from, "from");

        T target = getTarget().get();
        if (target == null) return;

        Function2<T, Bitmap, Unit> callback = bitmapCallback.get();
        if (callback == null) return;

        callback.invoke(target, bitmap);
    }
}
