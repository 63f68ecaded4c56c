/*
 * Turns any LiveData into a KeyedLiveData that mirrors its values by adding it as a source.
 */
package app.livedata.keyed;

import androidx.lifecycle.LiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LiveDataKt {
    public static final <T> KeyedLiveData<T> toMediator(LiveData<T> liveData) {
        Intrinsics.checkNotNullParameter(liveData, "<this>");
        // An existing KeyedLiveData is returned unchanged, so repeated calls add no extra layer.
        if (liveData instanceof KeyedLiveData) {
            return (KeyedLiveData) liveData;
        }
        final KeyedLiveData mediator = new KeyedLiveData();
        Function1<T, Unit> onValue = new Function1<T, Unit>() {
            @Override
            public final Unit invoke(T t) {
                mediator.setValue(t);
                return Unit.INSTANCE;
            }
        };
        // Each source value is copied into the mediator with setValue.
        mediator.addSource(liveData, new FunctionObserver(onValue));
        return mediator;
    }
}
