/*
 * Holds three fixed integer constants, assigned once when the class initializes; LayoutFragment
 * reads ITEM_LAYOUT.
 */
package app.ui;

public final class LayoutIds {
    public static final int FOOTER_LAYOUT;
    public static final int HEADER_LAYOUT;
    public static final int ITEM_LAYOUT;

    static {
        FOOTER_LAYOUT = 2131558510;
        HEADER_LAYOUT = 2131558512;
        ITEM_LAYOUT = 2131558514;
    }
}
