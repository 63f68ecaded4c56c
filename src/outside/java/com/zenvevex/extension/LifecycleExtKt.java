/*
 * Helpers that run a Kotlin Function0 when a Lifecycle emits a chosen event. observeEvent skips a
 * destroyed lifecycle, runs the optional beforeObserve hook, then attaches an EventObserver.
 * observeUntilDestroyed calls onDestroy at once for a destroyed lifecycle and otherwise watches
 * ON_DESTROY. The $default variants set beforeObserve to null when their mask bit is set.
 */
package com.zenvevex.extension;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LifecycleExtKt {

    // Runs the callback on the watched event and detaches itself once the lifecycle is destroyed.
    private static final class EventObserver implements LifecycleEventObserver {
        final Lifecycle.Event $event;
        final Function0<Unit> $onEvent;

        EventObserver(Lifecycle.Event event, Function0<Unit> onEvent) {
            this.$event = event;
            this.$onEvent = onEvent;
        }

        /**
         * Not one-shot: a watched event such as ON_RESUME runs onEvent on every occurrence until
         * the lifecycle is destroyed.
         */
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event comingEvent) {
            Lifecycle.State state = source.getLifecycle().getCurrentState();
            gc.a_2.a.a(source + " / " + comingEvent + " with " + state);
            // On DESTROYED the observer removes itself first, then still runs onEvent if the
            // watched event is ON_DESTROY.
            if (state == Lifecycle.State.DESTROYED) {
                source.getLifecycle().removeObserver(this);
                if (this.$event == comingEvent) {
                    this.$onEvent.invoke();
                    return;
                }
                return;
            }
            if (this.$event == comingEvent) {
                this.$onEvent.invoke();
            }
        }
    }

    public static final void observeEvent(Lifecycle lifecycle, Lifecycle.Event event, Function0<Unit> beforeObserve, Function0<Unit> onEvent) {
        // In the State enum only DESTROYED orders below INITIALIZED, so this returns for a
        // destroyed lifecycle without running beforeObserve.
        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) < 0) {
            gc.a_2.a.a(event + " observer was ignored due to the lifecycle has been " + lifecycle.getCurrentState());
            return;
        }
        if (beforeObserve != null) {
            beforeObserve.invoke();
        }
        lifecycle.addObserver(new EventObserver(event, onEvent));
    }

    public static void observeEvent$default(Lifecycle lifecycle, Lifecycle.Event event, Function0 beforeObserve, Function0 onEvent, int mask, Object handler) {
        // Bit 2 of mask marks beforeObserve as omitted.
        if ((mask & 2) != 0) {
            beforeObserve = null;
        }
        observeEvent(lifecycle, event, beforeObserve, onEvent);
    }

    public static final void observeUntilDestroyed(final Lifecycle lifecycle, Function0<Unit> beforeObserve, Function0<Unit> onDestroy) {
        // Handled here because observeEvent ignores a destroyed lifecycle, so onDestroy would
        // otherwise never run.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            gc.a_2.a.a("call onDestroy observer immediately because the lifecycle is already in destroyed");
            onDestroy.invoke();
        } else {
            observeEvent(lifecycle, Lifecycle.Event.ON_DESTROY, beforeObserve, onDestroy);
        }
    }

    public static void observeUntilDestroyed$default(Lifecycle lifecycle, Function0 beforeObserve, Function0 onDestroy, int mask, Object handler) {
        if ((mask & 1) != 0) {
            beforeObserve = null;
        }
        observeUntilDestroyed(lifecycle, beforeObserve, onDestroy);
    }
}
