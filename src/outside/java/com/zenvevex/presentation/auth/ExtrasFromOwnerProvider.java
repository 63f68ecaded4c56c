package com.zenvevex.presentation.auth;

import Q6.h_2;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import f7.a_2;

import app.collections.m_2;

public final class ExtrasFromOwnerProvider extends m_2<k0.a_2> implements a_2<k0.a_2> {

    final a_2<?> extrasProducer;
    final h_2 ownerLazy;

    public ExtrasFromOwnerProvider(a_2<?> extrasProducer, h_2 ownerLazy) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.ownerLazy = ownerLazy;
    }

    @Override
    public final k0.a_2 e() {
        // Non-null extras from the producer win. Otherwise the owner's default extras are used.
        if (extrasProducer != null) {
            k0.a_2 extras = (k0.a_2) extrasProducer.e();
            if (extras != null) {
                return extras;
            }
        }

        ViewModelStoreOwner owner = e0.o_2.a(ownerLazy);
        HasDefaultViewModelProviderFactory withDefaults = owner instanceof HasDefaultViewModelProviderFactory
                ? (HasDefaultViewModelProviderFactory) owner
                : null;

        // An owner that has no default factory gets the constant extras k0.a_2.b_2.c.
        return withDefaults != null ? withDefaults.getDefaultViewModelCreationExtras() : k0.a_2.b_2.c;
    }
}
