/*
 * Attaches observer to the fragment's view-owner LiveData while the host lifecycle is resumed,
 * detaches it on pause, and unregisters itself on destroy; both fields must be set before the
 * first event arrives.
 */
package com.zenvevex.prebuilt.stdlib.androidx.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public final class FragmentExtKt$localBroadcastLiveData$2 implements LifecycleEventObserver {
    Observer<LifecycleOwner> observer;
    Fragment fragment;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                // observeForever is bound to no lifecycle, so only the ON_PAUSE branch undoes it.
                fragment.getViewLifecycleOwnerLiveData().observeForever(observer);
                return;
            case ON_PAUSE:
                fragment.getViewLifecycleOwnerLiveData().removeObserver(observer);
                return;
            case ON_DESTROY:
                source.getLifecycle().removeObserver(this);
                return;
        }
    }
}
