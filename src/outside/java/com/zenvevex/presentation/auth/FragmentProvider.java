package com.zenvevex.presentation.auth;

import androidx.fragment.app.Fragment;

import f7.a_2;

import app.collections.m_2;

public final class FragmentProvider extends m_2<Fragment> implements a_2<Fragment> {

    final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment e() {
        // Always returns the fragment given at construction. It serves as the view model store
        // owner.
        return this.fragment;
    }
}
