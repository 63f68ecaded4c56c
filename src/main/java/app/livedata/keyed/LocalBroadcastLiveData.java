/*
 * Publishes values derived from local broadcasts as LiveData. For each matching broadcast, the
 * receiver maps the context and intent to a value with callback. It then asks shouldNotify whether
 * to publish that value and either sets it or logs it as suppressed. The constructor ties
 * registration to the lifecycle owner: it passes observeOnDestroy one function that registers the
 * receiver and logs the filter's actions, and one that unregisters it.
 */
package app.livedata.keyed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.extensions.LifecycleExtensionsKt;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

import logging.AppLogHub;

public class LocalBroadcastLiveData<T> extends LiveData<T> {
    private final Function2<Context, Intent, T> callback;
    private final IntentFilter filter;
    private final LocalBroadcastManager localBroadcastManager;
    private final BroadcastReceiver receiver;
    private final Function1<T, Boolean> shouldNotify;

    /**
     * All five arguments are checked for null before any field is set.
     */
    public LocalBroadcastLiveData(Context context, LifecycleOwner lifecycleOwner, IntentFilter intentFilter, Function1<? super T, Boolean> shouldNotify, Function2<? super Context, ? super Intent, ? extends T> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(intentFilter, "filter");
        Intrinsics.checkNotNullParameter(shouldNotify, "shouldNotify");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.filter = intentFilter;
        this.shouldNotify = (Function1<T, Boolean>) shouldNotify;
        this.callback = (Function2<Context, Intent, T>) callback;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context2, Intent intent) {
                Intrinsics.checkNotNullParameter(context2, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                AppLogHub.LogNode logNode = AppLogHub.instance;
                logNode.log("Got " + intent.getAction() + " in LocalBroadcastLiveData");
                // callback runs on every received broadcast, even when its result is later
                // suppressed.
                Object objInvoke = getCallback(LocalBroadcastLiveData.this).invoke(context2, intent);
                // The value is published only when shouldNotify returns true; otherwise it is only
                // logged.
                if (((Boolean) getShouldNotify(LocalBroadcastLiveData.this).invoke(objInvoke)).booleanValue()) {
                    logNode.log("Notify " + objInvoke);
                    // This uses setValue, which LiveData requires to be called on the main thread.
                    dispatch(LocalBroadcastLiveData.this, objInvoke);
                    return;
                }
                logNode.log("Suppress " + objInvoke);
            }
        };
        // LocalBroadcastManager.getInstance returns the process-wide manager, so registration and
        // unregistration go through the same object.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(localBroadcastManager, "getInstance(...)");
        this.localBroadcastManager = localBroadcastManager;
        final LocalBroadcastLiveData<T> liveData = this;
        Function0 onStart = new Function0() {
            @Override
            public final Unit invoke() {
                liveData.localBroadcastManager.registerReceiver(liveData.receiver, liveData.filter);
                Iterator it = liveData.filter.actionsIterator();
                Intrinsics.checkNotNullExpressionValue(it, "actionsIterator(...)");
                // A limit of -1 means no truncation, so the "..." marker is never added; actions A
                // and B log as "A, B".
                String actions = SequencesKt.joinToString(SequencesKt.asSequence(it), ", ", "", "", -1, "...", null);
                AppLogHub.instance.log("Start receiving " + actions);
                return Unit.INSTANCE;
            }
        };
        LifecycleExtensionsKt.observeOnDestroy(lifecycleOwner.getLifecycle(), onStart, new Function0() {
            @Override
            public final Unit invoke() {
                // The same receiver instance that was registered is removed.
                liveData.localBroadcastManager.unregisterReceiver(liveData.receiver);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Static accessors let the anonymous receiver reach the private fields.
     */
    public static final Function2 getCallback(LocalBroadcastLiveData liveData) {
        return liveData.callback;
    }

    public static final Function1 getShouldNotify(LocalBroadcastLiveData liveData) {
        return liveData.shouldNotify;
    }

    /**
     * Goes through setValue on the given instance, so observers are notified synchronously.
     */
    public static final void dispatch(LocalBroadcastLiveData liveData, Object value) {
        liveData.setValue(value);
    }
}
