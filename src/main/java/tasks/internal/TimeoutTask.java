/*
 * When run, fails the held TaskCompletionSource with a new TimeoutException, so scheduling this
 * runnable after a delay limits how long the task can stay pending.
 */
package tasks.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeoutException;

public final class TimeoutTask implements Runnable {
    public final TaskCompletionSource source;

    public TimeoutTask(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public final void run() {
        TaskCompletionSource taskCompletionSource = this.source;
        TimeoutException exception = new TimeoutException();
        taskCompletionSource.setException(exception);
    }
}
