package callbacks;

import app.database.Entry;

/**
 * A parent class of the specific callback types
 */
public abstract class BaseCallback {
    /**
     * Both values are fixed at construction and cannot be reassigned by subclasses.
     */
    public final int priority;
    public final int order;

    public BaseCallback(int priority, int order) {
        this.priority = priority;
        this.order = order;
    }

    public abstract void deliver(Entry data);
}
