/*
 * Runnable posted by FailureDispatcher that hands the failed task's exception to the failure
 * listener while holding the dispatcher's lock.
 */
package tasks.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.internal.Preconditions;

final class FailureDispatchTask implements Runnable {
    final FailureDispatcher owner;
    final Task result;

    FailureDispatchTask(FailureDispatcher owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (FailureDispatcher.getLock(owner)) {
            if (FailureDispatcher.getListener(this.owner) != null) {
                // checkNotNull throws NullPointerException if the task holds no exception, so the
                // listener is never passed null.
                FailureDispatcher.getListener(this.owner).onFailure(Preconditions.checkNotNull(result.getException()));
            }
        }
    }
}
