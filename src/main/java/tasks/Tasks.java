/*
 * Joins two Play services tasks into one task whose outcome comes from whichever input first ends
 * with a result or an exception. One continuation is attached to both inputs and runs on the
 * thread that completes each one; the trySet calls ignore every outcome after the first. The
 * completion source is tied to a cancellation token, which is cancelled only after both inputs end
 * with neither a result nor an exception, so the joined task is then cancelled.
 */
package tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Tasks {

    public static <T> Task<T> firstSuccessful(Task<T> first, Task<T> second) {
        CancellationTokenSource taskSource = new CancellationTokenSource();
        TaskCompletionSource completionSource = new TaskCompletionSource<>(taskSource.getToken());
        AtomicBoolean hasFailure = new AtomicBoolean(false);
        Continuation<T, Task<Void>> continuation = task -> {
            if (task.isSuccessful()) {
                completionSource.trySetResult(task.getResult());
            } else if (task.getException() != null) {
                completionSource.trySetException(task.getException());
            } else {
                // getAndSet returns false for the first such input and true for the second, so
                // cancellation waits until both have ended this way.
                if (hasFailure.getAndSet(true)) {
                    taskSource.cancel();
                }
            }
            return com.google.android.gms.tasks.Tasks.forResult(null);
        };
        first.continueWithTask(DIRECT_EXECUTOR, continuation);
        second.continueWithTask(DIRECT_EXECUTOR, continuation);
        return completionSource.getTask();
    }

    /**
     * Runs each continuation at once on the thread that completes the input task, with no thread
     * switch.
     */
    private static final Executor DIRECT_EXECUTOR = Runnable::run;
}
