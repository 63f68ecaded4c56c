/*
 * Runs a Callable and settles a TaskCompletionSource with either its value or its failure.
 */
package tasks.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

final class CallableTask implements Runnable {
    final TaskCompletionSource completionSource;
    final Callable callable;

    CallableTask(TaskCompletionSource completionSource, Callable callable) {
        this.completionSource = completionSource;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            this.completionSource.setResult(this.callable.call());
        } catch (Exception e) {
            completionSource.setException(e);
        } catch (Throwable error) {
            // setException accepts only Exception, so an Error or any other Throwable is wrapped
            // in a RuntimeException and still completes the task.
            completionSource.setException(new RuntimeException(error));
        }
    }
}
