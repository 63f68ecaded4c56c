/*
 * Runnable that applies a continuation to a finished task and chains the task it returns back to
 * the owning dispatcher.
 */
package tasks.internal;

import java.util.concurrent.CancellationException;

final class ContinuationTask implements Runnable {
    /* package */ final ContinuationDispatcher owner;
    /* package */ final Task result;

    /* package */ ContinuationTask(ContinuationDispatcher owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        final Task success;
        try {
            success = ContinuationDispatcher.getContinuation(this.owner).then(this.result);
        } catch (TaskExecutionException forwarded) {
            // A TaskExecutionException is unwrapped when its cause is an Exception; otherwise the
            // wrapper itself is reported as the failure.
            if (forwarded.getCause() instanceof Exception) {
                owner.onFailure((Exception) forwarded.getCause());
            } else {
                owner.onFailure(forwarded);
            }
            return;
        } catch (CancellationException e) {
            owner.onCanceled();
            return;
        } catch (Exception e) {
            owner.onFailure(e);
            return;
        }

        if (success == null) {
            // A null continuation result has no outcome to follow, so it is reported as a failure.
            owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        // The direct executor forwards the returned task's outcome on whichever thread completes
        // that task.
        success.addOnSuccessListener(TaskExecutors.DIRECT, owner);
        success.addOnFailureListener(TaskExecutors.DIRECT, owner);
        success.addOnCanceledListener(TaskExecutors.DIRECT, owner);
    }
}
