/*
 * Holds two fixed integer constants, assigned once in the static initializer.
 */
package app.ui;

public final class ViewIds {
    public static final int PREVIEW_BUTTON;
    public static final int PREVIEW_VIEW;

    static {
        PREVIEW_BUTTON = 2131362280;
        PREVIEW_VIEW = 2131362282;
    }
}
