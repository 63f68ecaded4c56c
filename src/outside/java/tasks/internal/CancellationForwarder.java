package tasks.internal;

/**
 * Forwards a cancellation event to the task of a {@link TaskCompletionSource}.
 */
/* package */ final class CancellationForwarder implements CancellationListener {
    /* package */ final TaskCompletionSource taskSource;

    /* package */ CancellationForwarder(TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public final void onCanceled() {
        // Cancels the completion source that backs the wrapped source's task.
        TaskCompletionSource.getCompletionSource(taskSource).cancel();
    }

}
