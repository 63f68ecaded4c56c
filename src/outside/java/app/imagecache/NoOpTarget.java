package app.imagecache;

import M6.u_2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Accepts every load result and discards it; only the non-null checks on the arguments remain.
 */
final class NoOpTarget extends TargetBase<Object> {
    public NoOpTarget(Object target) {
        super(target);
        g7.l_2.f(target, "target");
    }

    @Override
    public void a(Exception e, Drawable drawable) {
        g7.l_2.f(e, "e");
    }

    @Override
    public void b(Drawable drawable) {
    }

    @Override
    public void c(Bitmap bitmap, u_2.e_2 from) {
        g7.l_2.f(bitmap, "bitmap");
        g7.l_2.f(from, "from");
    }
}
