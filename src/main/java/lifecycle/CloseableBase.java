/*
 * Abstract base that adds nothing to Closeable, so each subclass must implement close itself.
 */
package lifecycle;

import java.io.Closeable;

abstract class CloseableBase implements Closeable {
}
