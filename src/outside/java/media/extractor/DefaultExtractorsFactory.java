/*
 * Supplies its extractor list through c(), which returns Extractors.create(). Each other method
 * passes this factory and its argument to a static method of w_2 and returns the result.
 */
package media.extractor;

import K0.r_2;
import K0.w_2;
import K0.x_2;

import android.net.Uri;

import h1.t_2;

import java.util.Map;

public final class DefaultExtractorsFactory implements x_2 {
    public x_2 a(t_2.a_2 factory) {
        return w_2.d(this, factory);
    }

    public x_2 b(int flags) {
        return w_2.b(this, flags);
    }

    public final r_2[] c() {
        return Extractors.create();
    }

    public x_2 d(boolean enabled) {
        return w_2.c(this, enabled);
    }

    public r_2[] e(Uri uri, Map map) {
        return w_2.a(this, uri, map);
    }
}
