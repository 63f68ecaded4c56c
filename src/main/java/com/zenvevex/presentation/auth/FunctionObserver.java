/*
 * Adapts a Function1 to a LiveData Observer by passing each new value to the function. Equality
 * and hashCode follow the wrapped function, so two wrappers of one function count as the same
 * observer. A null function makes hashCode throw.
 */
package com.zenvevex.presentation.auth;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.Observer;

final class FunctionObserver implements Observer<Object>, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(Object other) {
        // Both interfaces are required, so a plain Observer is never equal to a wrapper.
        if (!(other instanceof Observer) || !(other instanceof FunctionAdapter)) {
            return false;
        }

        return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
