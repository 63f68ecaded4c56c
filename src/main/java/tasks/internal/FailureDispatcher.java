/*
 * Relays only failed tasks to an OnFailureListener by posting a FailureDispatchTask to the
 * listener's executor. The static accessors give that task the listener and the lock.
 */
package tasks.internal;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Dispatches a failure event to a {@link OnFailureListener} on the {@link
 * Executor} that the listener is registered with.
 */
final class FailureDispatcher implements CompletionListener {
    private final Executor executor;
    private OnFailureListener listener;
    private final Object lock = new Object();

    public FailureDispatcher(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnFailureListener getListener(FailureDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(FailureDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(Task task) {
        // Successful and canceled tasks are skipped, so a task reaches the listener only when it
        // ended with an exception.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }

        synchronized (lock) {
            // With no listener set, nothing is scheduled on the executor.
            if (listener == null) {
                return;
            }
        }

        executor.execute(new FailureDispatchTask(this, task));
    }
}
