/*
 * Holds one integer resource identifier constant, set once at class initialization.
 */
package app.resources2;

public final class DialogResources {
    public static final int dialogResId;

    static {
        dialogResId = 2131362652;
    }
}
