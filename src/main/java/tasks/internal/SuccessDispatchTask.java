/*
 * Runnable posted by SuccessDispatcher that hands the task's result to the success listener while
 * holding the dispatcher's lock.
 */
package tasks.internal;

import com.google.android.gms.tasks.Task;

final class SuccessDispatchTask implements Runnable {
    final SuccessDispatcher owner;
    final Task result;

    SuccessDispatchTask(SuccessDispatcher owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (SuccessDispatcher.getLock(owner)) {
            if (SuccessDispatcher.getListener(this.owner) != null) {
                // The result is read here, when the runnable runs on the executor.
                SuccessDispatcher.getListener(this.owner).onSuccess(result.getResult());
            }
        }
    }
}
