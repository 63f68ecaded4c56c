/*
 * Singleton factory handed to RemoteLoginFragment's viewBinding delegate: it binds a root view to
 * FragmentRemoteLoginBinding, and Intrinsics first rejects a null view with an exception.
 */
package com.zenvevex.presentation.auth;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.FragmentRemoteLoginBinding;

final class BindingFunction implements Function1<View, FragmentRemoteLoginBinding> {

    public static final BindingFunction INSTANCE = new BindingFunction();

    BindingFunction() {
    }

    @Override
    public final FragmentRemoteLoginBinding invoke(View p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return FragmentRemoteLoginBinding.bind(p0);
    }
}
