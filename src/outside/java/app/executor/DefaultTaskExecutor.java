/*
 * Implements TaskExecutors around one supplied Executor, which is wrapped in a D_2 returned as the
 * serial executor. The dispatcher is built from that D_2 through v0_2.b. Main-thread work is
 * posted to a Handler on the main Looper.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import c2.D_2;

import java.util.concurrent.Executor;

import r7.L_2;
import r7.v0_2;

public class DefaultTaskExecutor implements TaskExecutors {

    /* package */ final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final L_2 dispatcher;
    /**
     * Posts rather than running inline, so a call made on the main thread still runs later, after
     * the current message.
     */
    private final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };
    private final D_2 serialExecutor;

    public DefaultTaskExecutor(Executor executor) {
        this.serialExecutor = new D_2(executor);
        this.dispatcher = v0_2.b(serialExecutor);
    }

    @Override
    public L_2 getDispatcher() {
        return dispatcher;
    }

    @Override
    public Executor getMainExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public void executeOnMainThread(Runnable runnable) {
        TaskExecutorsDefaults.executeOnMainThread(this, runnable);
    }

    @Override
    public D_2 getSerialExecutor() {
        return serialExecutor;
    }

}
