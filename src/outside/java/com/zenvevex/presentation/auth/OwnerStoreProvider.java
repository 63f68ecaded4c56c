package com.zenvevex.presentation.auth;

import androidx.lifecycle.ViewModelStoreOwner;

import f7.a_2;

import app.collections.m_2;

public final class OwnerStoreProvider extends m_2<ViewModelStoreOwner> implements a_2<ViewModelStoreOwner> {

    final a_2<?> ownerProducer;

    public OwnerStoreProvider(a_2<?> ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStoreOwner e() {
        // The cast throws if the producer returns something that is not a ViewModelStoreOwner.
        return (ViewModelStoreOwner) ownerProducer.e();
    }
}
