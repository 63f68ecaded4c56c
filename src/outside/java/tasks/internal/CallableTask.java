package tasks.internal;

import java.util.concurrent.Callable;

final class CallableTask implements Runnable {
    final CompletionSource completionSource;
    final Callable callable;

    CallableTask(CompletionSource completionSource, Callable callable) {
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
            // Errors and other throwables that are not Exceptions are wrapped, so the source
            // always receives an Exception.
            completionSource.setException(new RuntimeException(error));
        }
    }
}
