/*
 * Holds one fixed integer constant, TITLE_TEXT, set in the static initializer.
 */
package app.ui;

public final class StringIds {
    public static final int TITLE_TEXT;

    static {
        TITLE_TEXT = 2131886082;
    }
}
