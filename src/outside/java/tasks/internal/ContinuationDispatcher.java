/*
 * Links a finished task to a continuation and to the CompletionSource that stands for the
 * continuation's outcome. onComplete posts a ContinuationTask to the executor. That task runs the
 * continuation, then registers this dispatcher as success, failure and cancel listener on the task
 * the continuation returns. The three callbacks below then copy that task's outcome into
 * completionSource.
 */
package tasks.internal;

import java.util.concurrent.Executor;

/**
 * Dispatches the continuation of a task on the {@link
 * Executor} that the continuation is registered with.
 */
final class ContinuationDispatcher<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, CompletionListener {
    private final Executor executor;
    private final Continuation continuation;
    private final CompletionSource completionSource;

    public ContinuationDispatcher(Executor executor, Continuation continuation, CompletionSource completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    static Continuation getContinuation(ContinuationDispatcher dispatcher) {
        return dispatcher.continuation;
    }

    @Override
    public final void onCanceled() {
        completionSource.cancel();
    }

    @Override
    public final void onComplete(Task task) {
        executor.execute(new ContinuationTask(this, task));
    }

    @Override
    public final void onFailure(Exception e) {
        completionSource.setException(e);
    }

    @Override
    public final void onSuccess(TContinuationResult tresult) {
        completionSource.setResult(tresult);
    }

}
