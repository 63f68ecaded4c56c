/*
 * Adapts a Kotlin one-argument function to an androidx Observer and passes each changed value to
 * it. FunctionAdapter exposes the wrapped function, so equality and hashing follow that function
 * and two wrappers of one function count as the same observer.
 */
package app.installed;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer<Object>, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }

    @Override
    public final boolean equals(Object that) {
        // Compares only with objects that are both an Observer and a FunctionAdapter.
        if (!(that instanceof Observer) || !(that instanceof FunctionAdapter)) return false;
        // Delegates are compared with equals, so two adapters match only when their functions do.
        return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) that).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
