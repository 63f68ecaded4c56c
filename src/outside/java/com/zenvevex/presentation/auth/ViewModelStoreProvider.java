package com.zenvevex.presentation.auth;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;

import f7.a_2;

import app.collections.m_2;

public final class ViewModelStoreProvider extends m_2<ViewModelStore> implements a_2<ViewModelStore> {

    final Fragment fragment;

    public ViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final ViewModelStore e() {
        // Returns the activity's store, not the fragment's. requireActivity throws when the
        // fragment is detached.
        return fragment.requireActivity().getViewModelStore();
    }
}
