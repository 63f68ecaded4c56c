package app.executor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Provides the executors used to run tasks.
 */
public interface TaskExecutors {

    /** Returns the coroutine dispatcher for the tasks. */
    CoroutineDispatcher getDispatcher();

    /**
     * DefaultTaskExecutor hands this to TaskExecutorsDefaults instead of posting directly.
     */
    void executeOnMainThread(Runnable command);

    /** Returns the executor that runs tasks on the main thread. */
    Executor getMainExecutor();

    /** Returns the serial executor for the tasks. */
    SerialExecutor getSerialExecutor();

}
