package com.zenvevex.presentation.auth;

import android.view.View;

import f7.l_2;

import app.collections.j_2;

import app.ui.binding.FragmentRemoteLoginBinding;

/**
 * A stateless singleton that binds the login layout from its root view.
 */
final class BindingFunction extends j_2 implements l_2<View, FragmentRemoteLoginBinding> {

    public static final BindingFunction INSTANCE = new BindingFunction();

    BindingFunction() {
        // These arguments describe the wrapped bind method and its one parameter.
        super(1, FragmentRemoteLoginBinding.class, "bind", "bind(Landroid/view/View;)Lcom/zenvevex/databinding/FragmentRemoteLoginBinding;", 0);
    }

    @Override
    public final FragmentRemoteLoginBinding a(View p0) {
        g7.l_2.f(p0, "p0");
        return FragmentRemoteLoginBinding.bind(p0);
    }
}
