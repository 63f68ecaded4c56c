package app.installed;

import androidx.lifecycle.Observer;

import f7.l_2;

import Q6.c_2;

/**
 * Wraps a function as an Observer. Equality and hash follow the wrapped function, so two wrappers
 * of one function compare equal.
 */
final class FunctionObserver implements Observer<Object>, g7.g_2 {
    private final l_2 function;

    FunctionObserver(l_2 function) {
        g7.l_2.f(function, "function");
        this.function = function;
    }

    @Override
    public final c_2<?> a() {
        return function;
    }

    @Override
    public final void onChanged(Object value) {
        function.a(value);
    }

    @Override
    public final boolean equals(Object that) {
        // Compares only with objects that are both an Observer and a g7.g_2.
        if (!(that instanceof Observer) || !(that instanceof g7.g_2)) return false;
        return g7.l_2.a(a(), ((g7.g_2) that).a());
    }

    @Override
    public final int hashCode() {
        return a().hashCode();
    }
}
