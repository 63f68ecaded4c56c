package tasks.internal;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that runs the given command in the calling thread.
 */
final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable command) {
        // Runs synchronously; any exception propagates to the caller of execute.
        command.run();
    }
}
