package widget;

import android.view.MotionEvent;

/** Told of a touch the platform filtered because another window obscured the view; true lets it through. */
public interface ObscuredWindowListener {
    boolean onDetectObscuredWindow(MotionEvent event);
}
