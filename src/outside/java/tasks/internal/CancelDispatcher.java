/*
 * Relays only canceled tasks to an OnCanceledListener. onComplete ignores every other outcome and
 * posts a CancelTask for this dispatcher to the listener's executor. The static accessors expose
 * the listener and the lock to code outside the instance.
 */
package tasks.internal;

import java.util.concurrent.Executor;

/**
 * Dispatches a cancellation event on the {@link Executor} the listener is registered with.
 */
final class CancelDispatcher implements CompletionListener {
    private final Executor executor;
    private OnCanceledListener listener;
    private final Object lock = new Object();

    public CancelDispatcher(Executor executor, OnCanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnCanceledListener getListener(CancelDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(CancelDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isCanceled()) {
            // The lock guards only the null check; with no listener set, nothing is posted.
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
            }

            executor.execute(new CancelTask(this));
        }
    }

}
