/*
 * Supplies CreationExtras for an activity-scoped view model: the producer's result when a producer
 * exists and returns non-null, otherwise the host activity's default extras. requireActivity
 * throws if the fragment is not attached.
 */
package com.zenvevex.presentation.auth;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import androidx.fragment.app.Fragment;

public final class DefaultExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {

    final Function0<?> extrasProducer;
    final Fragment fragment;

    public DefaultExtrasProvider(Function0<?> extrasProducer, Fragment fragment) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.fragment = fragment;
    }

    @Override
    public final CreationExtras invoke() {
        if (extrasProducer != null) {
            CreationExtras extras = (CreationExtras) extrasProducer.invoke();
            if (extras != null) {
                return extras;
            }
        }

        return fragment.requireActivity().getDefaultViewModelCreationExtras();
    }
}
