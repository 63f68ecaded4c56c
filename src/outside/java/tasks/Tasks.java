package tasks;

import D4.b_2;
import D4.c_2;
import D4.l_2;
import D4.m_2;
import D4.o_2;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Tasks {

    public static <T> l_2<T> firstSuccessful(l_2<T> first, l_2<T> second) {
        b_2 taskSource = new b_2();
        m_2 completionSource = new m_2<>(taskSource.b());
        AtomicBoolean hasFailure = new AtomicBoolean(false);
        // The same continuation is attached to both tasks, so it runs once per task.
        c_2 continuation = task -> {
            if (task.n()) {
                completionSource.e(task.j());
            } else if (task.i() != null) {
                completionSource.d(task.i());
            } else {
                // getAndSet returns false for the first task reaching this branch and true for the
                // second. taskSource.a() therefore runs only after both tasks have landed here.
                if (hasFailure.getAndSet(true)) {
                    taskSource.a();
                }
            }
            return o_2.e(null);
        };
        first.h(DIRECT_EXECUTOR, continuation);
        second.h(DIRECT_EXECUTOR, continuation);
        return completionSource.a();
    }

    /**
     * Runs the continuation synchronously on the thread that completes the task.
     */
    private static final Executor DIRECT_EXECUTOR = Runnable::run;
}
