package tasks.internal;

import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A helper class containing a queue to store the callback and a flag to indicate if the posting
 * of callbacks is already in progress.
 */
final class CallbackQueue {
    private Queue queue;
    private boolean running;
    private final Object lock = new Object();

    public final void enqueue(CompletionListener listener) {
        synchronized (lock) {
            // Created lazily, so dispatchAll before any enqueue does nothing.
            if (queue == null) {
                queue = new ArrayDeque();
            }

            queue.add(listener);
        }
    }

    public final void dispatchAll(Task task) {
        synchronized (lock) {
            // The running flag lets only one caller drain; a nested or concurrent call returns at
            // once.
            if (queue == null || running) {
                return;
            }
            running = true;
        }

        while (true) {
            CompletionListener listener;
            synchronized (lock) {
                listener = (CompletionListener) queue.poll();
                if (listener == null) {
                    running = false;
                    return;
                }
            }

            // Called outside the lock so a listener may enqueue more; those are drained in this
            // same loop. Each polled listener is removed, so it runs at most once.
            listener.onComplete(task);
        }
    }
}
