/*
 * Keeps receiver registered with the app-local broadcast manager only while the owner is resumed:
 * it registers on resume, unregisters on pause and detaches this listener on destroy.
 */
package com.zenvevex.prebuilt.stdlib.androidx.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class FragmentExtKt$localBroadcastLiveData$observer$1$1 implements LifecycleEventObserver {
    IntentFilter filter;
    Fragment fragment;
    BroadcastReceiver receiver;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_RESUME has RESUMED as its target state, so this matches the resume event; other
        // events fall through.
        if (event.getTargetState() == Lifecycle.State.RESUMED) {
            // requireContext throws if the fragment is not attached at this moment.
            LocalBroadcastManager.getInstance(fragment.requireContext()).registerReceiver(receiver, filter);
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            LocalBroadcastManager.getInstance(fragment.requireContext()).unregisterReceiver(receiver);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
        }
    }
}
