/*
 * Returns the host activity's ViewModelStore, so view models created with it live as long as the
 * activity and are shared by its fragments. requireActivity throws when the fragment is not
 * attached.
 */
package com.zenvevex.presentation.auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

    final Fragment fragment;

    public ViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelStore invoke() {
        return fragment.requireActivity().getViewModelStore();
    }
}
