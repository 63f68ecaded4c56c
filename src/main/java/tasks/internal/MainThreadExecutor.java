package tasks.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} which executes on the main thread.
 */
final class MainThreadExecutor implements Executor {
    private final Handler handler = new com.google.android.gms.internal.tasks.zza(Looper.getMainLooper());

    public MainThreadExecutor() {
    }

    @Override
    public final void execute(Runnable command) {
        // Always posted, so the command runs later even when called from the main thread.
        handler.post(command);
    }
}
