/*
 * Provides a static method with an empty body; calling it has no effect.
 */
package app.media;

public final class NoOpKt {
    public static void noOp() {
    }
}
