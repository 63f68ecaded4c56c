package tasks.internal;

/* package */ interface CompletionListener<TResult> {
    /**
     * Invoked with the finished task, whatever its outcome.
     */
    void onComplete(Task task);
}
