/*
 * Calls the producer and casts its result to ViewModelStoreOwner, throwing ClassCastException for
 * any other type. RemoteLoginFragment wraps it in a lazy, so the producer runs on the first read
 * there.
 */
package com.zenvevex.presentation.auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.lifecycle.ViewModelStoreOwner;

public final class OwnerStoreProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {

    final Function0<?> ownerProducer;

    public OwnerStoreProvider(Function0<?> ownerProducer) {
        super(0);
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStoreOwner invoke() {
        return (ViewModelStoreOwner) ownerProducer.invoke();
    }
}
