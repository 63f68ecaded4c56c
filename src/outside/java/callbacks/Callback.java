package callbacks;

import app.database.Entry;

/**
 * Defines the methods to notify the internal callbacks are completed to consume the `data`
 */
public interface Callback {
    /**
     * Called when the internal callback has finished, with the entry to consume.
     */
    void deliver(Entry data);
}
