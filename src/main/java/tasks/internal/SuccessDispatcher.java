/*
 * Relays only successful tasks to an OnSuccessListener by posting a SuccessDispatchTask to its
 * executor. The static accessors expose the listener and the lock to that task.
 */
package tasks.internal;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Dispatches a success event to a {@link OnSuccessListener} on the {@link
 * Executor} that the listener is registered with.
 */
final class SuccessDispatcher implements CompletionListener {
    private final Executor executor;
    private OnSuccessListener listener;
    private final Object lock = new Object();

    public SuccessDispatcher(Executor executor, OnSuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnSuccessListener getListener(SuccessDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(SuccessDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(Task task) {
        // isSuccessful is false for both failed and canceled tasks, so neither kind reaches the
        // listener.
        if (!task.isSuccessful()) {
            return;
        }

        synchronized (lock) {
            // With no listener set, nothing is scheduled on the executor.
            if (listener == null) {
                return;
            }
        }

        executor.execute(new SuccessDispatchTask(this, task));
    }
}
