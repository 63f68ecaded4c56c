/*
 * Closeable with nothing to release, shared as one instance: of ignores both arguments and always
 * returns that instance, and close does nothing.
 */
package lifecycle;

import java.io.Closeable;

public final class EmptyCloseable implements Closeable {
    private static final EmptyCloseable EMPTY = new EmptyCloseable(false, null);
    /**
     * Both parameters are ignored, so every instance behaves the same.
     */
    private EmptyCloseable(boolean enabled, CloseableConfig ui) {
    }

    public static EmptyCloseable of(boolean enabled, CloseableOptions ui) {
        return EMPTY;
    }

    @Override
    public void close() {
        // Intentionally empty.
    }
}
