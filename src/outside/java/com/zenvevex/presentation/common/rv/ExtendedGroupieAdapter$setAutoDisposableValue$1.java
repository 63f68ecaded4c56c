/*
 * Adds an entry to the shared disposable registry when the owner is created and removes it when
 * the owner is destroyed, so the entry lasts only for that lifecycle; all other events are
 * ignored.
 */
package com.zenvevex.presentation.common.rv;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Map;

import disposable.DisposableRegistry;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ExtendedGroupieAdapter$setAutoDisposableValue$1 implements LifecycleEventObserver {
    Ref.BooleanRef owner;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                // owner is a shared mutable flag; when it is already true, the create step adds
                // nothing, but the destroy step still removes the key.
                if (!owner.element) {
                    Map map = DisposableRegistry.getRegistry(null);
                    // Placeholder for the reified type argument; replaced where the function is inlined
                    Intrinsics.reifiedOperationMarker(4, "T");
                    map.put(Object.class, null);
                }
                return;
            case ON_DESTROY:
                HashMap map = DisposableRegistry.getRegistry(null);
                Intrinsics.reifiedOperationMarker(4, "T");
                map.remove(Object.class);
                return;
        }
    }
}
