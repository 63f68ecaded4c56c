/*
 * Relays every finished task, whatever its outcome, to an OnCompleteListener by posting a
 * CompletionDispatchTask to the executor. The static accessors let that task reach the listener
 * and the lock.
 */
package tasks.internal;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Dispatches a completion event on the {@link Executor} the listener is registered
 * with.
 */
final class CompletionDispatcher implements CompletionListener {
    private final Executor executor;
    private OnCompleteListener listener;
    private final Object lock = new Object();

    public CompletionDispatcher(Executor executor, OnCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static OnCompleteListener getListener(CompletionDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(CompletionDispatcher dispatcher) {
        return dispatcher.lock;
    }

    @Override
    public final void onComplete(Task task) {
        // The lock is held only for the null check; the listener is called later, on the executor,
        // where the check is repeated.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new CompletionDispatchTask(this, task));
    }

}
