package tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Each enqueue call replaces tail while holding lock, so concurrent callers never chain onto the
 * same tail. execute bypasses tail entirely.
 */
public class SerialExecutor implements Executor {
    private final Object lock = new Object();
    private final ExecutorService executorService;
    /**
     * First link of the chain; the first enqueued job chains onto it.
     */
    private Task<?> tail = Tasks.forResult(null);

    SerialExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Returns the {@link ExecutorService} for this executor.
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Enqueues a runnable in this serial executor.
     *
     * @param runnable The task to run in the executor.
     * @return A task which will complete when the runnable is finished.
     */
    public Task<Void> enqueue(final Runnable runnable) {
        synchronized (lock) {
            // The lambda never inspects t, the previous link.
            tail = tail.continueWithTask(executorService, t -> {
                runnable.run();
                return Tasks.forResult(null);
            });
            return (Task<Void>) tail;
        }
    }

    @Override
    public void execute(Runnable runnable) {
        // Goes straight to executorService, unordered with respect to enqueued jobs.
        executorService.execute(runnable);
    }

    public <T> Task<T> enqueueCallable(final Callable<Task<T>> callable) {

        synchronized (lock) {
            // Unchecked cast; the type argument rests on the caller's callable.
            tail = tail.continueWithTask(executorService, t -> (Task<T>) callable.call());
            return (Task<T>) tail;
        }
    }
}
