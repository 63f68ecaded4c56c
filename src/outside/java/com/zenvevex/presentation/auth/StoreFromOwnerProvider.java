package com.zenvevex.presentation.auth;

import Q6.h_2;

import androidx.lifecycle.ViewModelStore;

import f7.a_2;

import app.collections.m_2;

public final class StoreFromOwnerProvider extends m_2<ViewModelStore> implements a_2<ViewModelStore> {

    final h_2 ownerLazy;

    public StoreFromOwnerProvider(h_2 ownerLazy) {
        super(0);
        this.ownerLazy = ownerLazy;
    }

    @Override
    public final ViewModelStore e() {
        // The owner is taken from ownerLazy on each call, not at construction.
        return e0.o_2.a(ownerLazy).getViewModelStore();
    }
}
