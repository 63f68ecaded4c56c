package app.imagecache;

import M6.u_2;

import Q6.F_2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import f7.p_2;

import java.lang.ref.WeakReference;

/**
 * Forwards load results to callbacks. If the target or the relevant callback has been collected,
 * the result is dropped without notice.
 */
final class CallbackTarget<T> extends TargetBase<T> {

    private final WeakReference<p_2<T, Bitmap, F_2>> bitmapCallback;
    private final WeakReference<p_2<T, Drawable, F_2>> drawableCallback;

    public CallbackTarget(
            T target,
            p_2<? super T, ? super Bitmap, F_2> onLoadBitmap,
            p_2<? super T, ? super Drawable, F_2> onLoadDrawable
    ) {
        super(target);
        g7.l_2.f(target, "target");
        g7.l_2.f(onLoadBitmap, "onLoadBitmap");
        g7.l_2.f(onLoadDrawable, "onLoadDrawable");

        // Only weak references are kept, so the caller must hold the callbacks strongly until
        // loading ends.
        this.bitmapCallback = new WeakReference<>((p_2<T, Bitmap, F_2>) onLoadBitmap);
        this.drawableCallback = new WeakReference<>((p_2<T, Drawable, F_2>) onLoadDrawable);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        g7.l_2.f(e, "e");

        // The failure is logged even when no target or callback remains to receive it.
        a8.a_2.a.c(e, "failed to resolve a bitmap");
        T target = getTarget().get();
        if (target == null) return;

        p_2<T, Drawable, F_2> callback = drawableCallback.get();
        if (callback == null) return;

        callback.p(target, errorDrawable);
    }

    @Override
    public void b(Drawable placeholder) {
        T target = getTarget().get();
        if (target == null) return;

        p_2<T, Drawable, F_2> callback = drawableCallback.get();
        if (callback == null) return;

        callback.p(target, placeholder);
    }

    @Override
    public void c(Bitmap bitmap, u_2.e_2 from) {
        g7.l_2.f(bitmap, "bitmap");
        g7.l_2.f(from, "from");

        T target = getTarget().get();
        if (target == null) return;

        p_2<T, Bitmap, F_2> callback = bitmapCallback.get();
        if (callback == null) return;

        callback.p(target, bitmap);
    }
}
