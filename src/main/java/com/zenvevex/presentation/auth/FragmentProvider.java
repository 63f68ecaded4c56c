/*
 * Returns the fragment it was given as a Function0; RemoteLoginFragment uses it as the first link
 * in the owner chain for its fragment-scoped view model.
 */
package com.zenvevex.presentation.auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.fragment.app.Fragment;

public final class FragmentProvider extends Lambda<Fragment> implements Function0<Fragment> {

    final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment invoke() {
        return this.fragment;
    }
}
