/*
 * Runnable posted by CompletionDispatcher that passes the finished task to the dispatcher's
 * completion listener on the chosen executor.
 */
package tasks.internal;

import com.google.android.gms.tasks.Task;

final class CompletionDispatchTask implements Runnable {
    final CompletionDispatcher owner;
    final Task result;

    CompletionDispatchTask(CompletionDispatcher owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // The listener field is not final, so it is checked again under the dispatcher's lock
        // before the call.
        synchronized (CompletionDispatcher.getLock(owner)) {
            if (CompletionDispatcher.getListener(this.owner) != null) {
                CompletionDispatcher.getListener(this.owner).onComplete(this.result);
            }
        }
    }
}
