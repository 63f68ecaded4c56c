/*
 * Adapts a Function1 to java.util.function.Function: each apply call passes the stored function
 * and its argument to MediaBufferPool.applyQueueFactory and returns the result.
 */
package app.media;

import app.functions.Function1;

import java.util.function.Function;

public final class FunctionWrapper implements Function {
    public final Function1 function;

    public FunctionWrapper(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object obj) {
        return MediaBufferPool.applyQueueFactory(this.function, obj);
    }
}
