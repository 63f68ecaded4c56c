/*
 * Keeps the RatingBarKey entry of the disposable registry for one lifecycle: it is put on create
 * when owner's flag is false and removed on destroy, with all other events ignored.
 */
package com.zenvevex.presentation.common.rv;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import disposable.DisposableRegistry;

import kotlin.jvm.internal.Ref;

public final class ExtendedGroupieAdapter$setOnItemRatingBarChangeListener$$inlined$setAutoDisposableValue$1 implements LifecycleEventObserver {
    Ref.BooleanRef owner;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                if (!owner.element) {
                    // The stored value is null, so a later get on this key returns null even while
                    // the key is present.
                    DisposableRegistry.getRegistry(null).put(DisposableRegistry.RatingBarKey.class, null);
                }
                return;
            case ON_DESTROY:
                DisposableRegistry.getRegistry(null).remove(DisposableRegistry.RatingBarKey.class);
                return;
        }
    }
}
