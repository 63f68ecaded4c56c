/*
 * Holds two consecutive fixed integer constants set in the static initializer.
 */
package app.ui;

public final class StyleIds {
    public static final int PRIMARY_STYLE;
    public static final int SECONDARY_STYLE;

    static {
        PRIMARY_STYLE = 2131951966;
        SECONDARY_STYLE = 2131951967;
    }
}
