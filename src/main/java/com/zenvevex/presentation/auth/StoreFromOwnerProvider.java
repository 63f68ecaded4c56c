/*
 * Returns the ViewModelStore of the owner held in ownerLazy, resolving that owner on first read.
 * Sharing the lazy with ExtrasFromOwnerProvider makes the store and the extras come from one
 * owner.
 */
package com.zenvevex.presentation.auth;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import androidx.lifecycle.ViewModelStoreOwner;

import androidx.lifecycle.ViewModelStore;

public final class StoreFromOwnerProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

    final Lazy<?> ownerLazy;

    public StoreFromOwnerProvider(Lazy<?> ownerLazy) {
        super(0);
        this.ownerLazy = ownerLazy;
    }

    @Override
    public final ViewModelStore invoke() {
        return ((ViewModelStoreOwner) ownerLazy.getValue()).getViewModelStore();
    }
}
