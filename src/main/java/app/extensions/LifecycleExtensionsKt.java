/*
 * Runs callbacks when a Lifecycle emits a chosen event, with observeOnDestroy as the ON_DESTROY
 * case. observeEvent ignores lifecycles that are already destroyed. Otherwise it runs the optional
 * beforeObserve hook and then adds an observer that fires on each matching event and removes
 * itself once the lifecycle reaches DESTROYED.
 */
package app.extensions;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import logging.AppLogHub;

public final class LifecycleExtensionsKt {
   public static final void observeOnDestroy(Lifecycle lifecycle, Function0<Unit> beforeObserve, final Function0<Unit> onDestroy) {
      Intrinsics.checkNotNullParameter(lifecycle, "<this>");
      Intrinsics.checkNotNullParameter(onDestroy, "onDestroy");
      // A destroyed lifecycle emits no further events, so onDestroy runs immediately and
      // beforeObserve is skipped.
      if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
         AppLogHub.ROOT.debug("call onDestroy observer immediately because the lifecycle is already in destroyed");
         onDestroy.invoke();
      } else {
         observeEvent(lifecycle, Lifecycle.Event.ON_DESTROY, beforeObserve, onDestroy);
      }
   }

   /**
    * Bit 1 stands for beforeObserve, which then defaults to null.
    */
   public static void observeOnDestroy$default(Lifecycle lifecycle, Function0 beforeObserve, Function0 onDestroy, int mask, Object marker) {
      Function0 callback = beforeObserve;
      if ((mask & 1) != 0) {
         callback = null;
      }

      observeOnDestroy(lifecycle, callback, onDestroy);
   }

   public static final void observeEvent(Lifecycle lifecycle, final Lifecycle.Event event, Function0<Unit> beforeObserve, final Function0<Unit> onEvent) {
      Intrinsics.checkNotNullParameter(lifecycle, "<this>");
      Intrinsics.checkNotNullParameter(event, "event");
      Intrinsics.checkNotNullParameter(onEvent, "onEvent");
      // DESTROYED is the only state ordered below INITIALIZED, so this branch catches a destroyed
      // lifecycle and logs instead of registering.
      if (lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) < 0) {
         AppLogHub.Root logger = AppLogHub.ROOT;
         Lifecycle.State state = lifecycle.getCurrentState();
         logger.debug(event + " observer was ignored due to the lifecycle has been " + state);
      } else {
         if (beforeObserve != null) {
            // The hook runs before addObserver, which can dispatch catch-up events at once. For
            // example, an ON_CREATE observer added to a RESUMED lifecycle receives ON_CREATE
            // during this call.
            beforeObserve.invoke();
         }

         lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event comingEvent) {
               Intrinsics.checkNotNullParameter(source, "source");
               Intrinsics.checkNotNullParameter(comingEvent, "comingEvent");
               Lifecycle.State state = source.getLifecycle().getCurrentState();
               AppLogHub.ROOT.debug(source + " / " + comingEvent + " with " + state);
               // On the event that leaves the state DESTROYED, the observer removes itself and
               // then fires the callback only if ON_DESTROY is the awaited event.
               if (state == Lifecycle.State.DESTROYED) {
                  source.getLifecycle().removeObserver(this);
                  if (event == comingEvent) {
                     onEvent.invoke();
                  }
               } else if (event == comingEvent) {
                  onEvent.invoke();
               }

            }
         });
      }
   }

   /**
    * Here bit 2 stands for beforeObserve, because event takes bit 1.
    */
   public static void observeEvent$default(Lifecycle lifecycle, Lifecycle.Event event, Function0 beforeObserve, Function0 onEvent, int mask, Object marker) {
      Function0 callback = beforeObserve;
      if ((mask & 2) != 0) {
         callback = null;
      }

      observeEvent(lifecycle, event, callback, onEvent);
   }
}
