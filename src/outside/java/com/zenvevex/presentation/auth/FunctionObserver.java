package com.zenvevex.presentation.auth;

import androidx.lifecycle.Observer;

import f7.l_2;

import app.collections.g_2;

/**
 * Adapts a function to a LiveData observer. Equality and hash follow the wrapped function, so two
 * wrappers of one function compare equal.
 */
final class FunctionObserver implements Observer<Object>, g_2 {
    private final l_2 function;

    FunctionObserver(l_2 function) {
        this.function = function;
    }

    @Override
    public final Q6.c_2<?> a() {
        return this.function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.a(value);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Observer) || !(other instanceof g_2)) {
            return false;
        }

        return g7.l_2.a(a(), ((g_2) other).a());
    }

    @Override
    public final int hashCode() {
        return a().hashCode();
    }
}
