/*
 * Copies the outcome of a finished task into a TaskCompletionSource, after clearing the handler's
 * pending callbacks and messages with null as the token.
 */
package tasks.internal;

public final class TimeoutCompletionListener implements OnCompleteListener {
    public final handlers.LooperHandler handler;
    public final TaskCompletionSource completionSource;
    public final TaskState cancellationToken;

    public TimeoutCompletionListener(handlers.LooperHandler handler, TaskCompletionSource completionSource, TaskState cancellationToken) {
        this.handler = handler;
        this.completionSource = completionSource;
        this.cancellationToken = cancellationToken;
    }

    @Override
    public final void onComplete(Task task) {
        handler.removeCallbacksAndMessages(null);

        TaskCompletionSource taskCompletionSource = this.completionSource;
        if (task.isSuccessful()) {
            taskCompletionSource.setResult(task.getResult());
        } else if (task.isCanceled()) {
            // A canceled task cancels the separate cancellation token rather than the completion
            // source.
            cancellationToken.cancel();
        } else {
            Exception e = task.getException();
            // getClass throws NullPointerException when the task holds no exception, before
            // setException is reached.
            e.getClass();
            taskCompletionSource.setException(e);
        }

    }
}
