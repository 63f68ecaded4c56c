/*
 * Supplies CreationExtras for a view model whose owner is resolved lazily. A non-null result from
 * the optional producer wins. Otherwise the owner from ownerLazy is read, and its default extras
 * are used when it offers a default factory.
 */
package com.zenvevex.presentation.auth;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

public final class ExtrasFromOwnerProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {

    final Function0<?> extrasProducer;
    final Lazy<?> ownerLazy;

    public ExtrasFromOwnerProvider(Function0<?> extrasProducer, Lazy<?> ownerLazy) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.ownerLazy = ownerLazy;
    }

    @Override
    public final CreationExtras invoke() {
        if (extrasProducer != null) {
            CreationExtras extras = (CreationExtras) extrasProducer.invoke();
            if (extras != null) {
                return extras;
            }
        }

        // Reading ownerLazy may resolve the owner for the first time; the cast throws
        // ClassCastException if the lazy holds anything other than a ViewModelStoreOwner.
        ViewModelStoreOwner owner = ((ViewModelStoreOwner) ownerLazy.getValue());
        HasDefaultViewModelProviderFactory withDefaults = owner instanceof HasDefaultViewModelProviderFactory
                ? (HasDefaultViewModelProviderFactory) owner
                : null;

        // An owner that has no default factory gets the constant extras CreationExtras.Empty.INSTANCE.
        return withDefaults != null ? withDefaults.getDefaultViewModelCreationExtras() : CreationExtras.Empty.INSTANCE;
    }
}
