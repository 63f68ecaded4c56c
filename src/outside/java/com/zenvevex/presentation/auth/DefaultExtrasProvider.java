package com.zenvevex.presentation.auth;

import androidx.fragment.app.Fragment;

import f7.a_2;

import app.collections.m_2;

public final class DefaultExtrasProvider extends m_2<k0.a_2> implements a_2<k0.a_2> {

    final a_2<?> extrasProducer;
    final Fragment fragment;

    public DefaultExtrasProvider(a_2<?> extrasProducer, Fragment fragment) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.fragment = fragment;
    }

    @Override
    public final k0.a_2 e() {
        // Non-null extras from the producer win. Otherwise the activity's default creation extras
        // are used.
        if (extrasProducer != null) {
            k0.a_2 extras = (k0.a_2) extrasProducer.e();
            if (extras != null) {
                return extras;
            }
        }

        return fragment.requireActivity().getDefaultViewModelCreationExtras();
    }
}
