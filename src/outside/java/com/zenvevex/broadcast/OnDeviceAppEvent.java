/*
 * Routes app install and update events to registered callbacks on the main thread. The static
 * notify methods build a Bundle. dispatch then turns the package name, plus an optional
 * distribution key or owner name, into a PackageKey, picks the active wrappers whose callback
 * matches, and queues a PendingEvent. A Handler on the main looper drains that queue, and each
 * PendingEvent calls its callbacks according to the event type. Each callback is wrapped in a
 * lifecycle observer that joins a shared weak map once its owner reaches the chosen state, is
 * skipped while below that state, and leaves the map on destroy. The map's monitor guards both the
 * queue and the map.
 */
package com.zenvevex.broadcast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.os.BundleCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import packagekey.DistributionId;
import packagekey.DistributionPackageKey;
import packagekey.OwnerPackage;
import packagekey.OwnerPackageKey;
import packagekey.PackageKey;

import com.zenvevex.api.entity.AppPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Single process-wide instance created by getInstance; its constructor also subscribes a callback
 * to the process lifecycle.
 */
public class OnDeviceAppEvent {
    /**
     * Set once under instanceLock in getInstance and never cleared.
     */
    private static OnDeviceAppEvent instance = null;
    // Shared value stored for every registered wrapper; only the weak keys matter.
    private static final Object listenerToken = new Object();
    private static final Object instanceLock = new Object();
    /**
     * Bound to the main looper; message 100 triggers a full drain of pendingEvents.
     */
    private final Handler handler;
    /**
     * Events waiting for delivery, in dispatch order; dispatch appends to it and dispatchPending
     * empties it, both while synchronized on callbacks.
     */
    private final List<PendingEvent> pendingEvents;
    /**
     * Keys are held weakly and compared with CallbackWrapper.equals, so wrappers with equal
     * non-null keys share one entry; every read and write of this map happens while synchronized
     * on it.
     */
    private final Map<CallbackWrapper, Object> callbacks = new WeakHashMap();

    /**
     * Receiver for the events; matches is asked at dispatch time and decides whether an event is
     * queued for this callback at all.
     */
    public interface EventCallback {
        void onAppPackage(AppPackage appPackage, String appLatestVersionURL, String appRevisionVersionURL);

        void onCustomUpdateDisabled(String packageName, PackageKey key, boolean reboot);

        void onCustomUpdateEnabled(String packageName, PackageKey key, boolean reboot);

        void onError(String packageName, PackageKey key, String message);

        void onProgress(String packageName, PackageKey key, int progress);

        void onRemoved(String packageName, PackageKey key);

        void onStarted(String packageName, PackageKey key);

        /**
         * key is null when the dispatch call supplied neither a distribution key nor an owner
         * name.
         */
        boolean matches(String packageName, PackageKey key);
    }

    /**
     * One queued event: the merged Bundle plus the wrappers that matched when the event was
     * queued.
     */
    private static class PendingEvent {
        private final Bundle data;
        private final int eventType;
        /**
         * Makes deliver one-shot; a second call returns at once.
         */
        private boolean sent = false;
        private final List<CallbackWrapper> wrappers;

        PendingEvent(int type, Bundle data, List<CallbackWrapper> wrappers) {
            this.eventType = type;
            this.data = data;
            this.wrappers = wrappers;
        }

        private void dispatchAppPackage(List<EventCallback> callbacks, AppPackage appPackage, String appLatestVersionURL, String appRevisionVersionURL) {
            Iterator<EventCallback> iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next().onAppPackage(appPackage, appLatestVersionURL, appRevisionVersionURL);
            }
        }

        private void dispatchCustomUpdateDisabled(List<EventCallback> callbacks, String appPackageName, PackageKey pk, boolean reboot) {
            Iterator<EventCallback> iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next().onCustomUpdateDisabled(appPackageName, pk, reboot);
            }
        }

        private void dispatchCustomUpdateEnabled(List<EventCallback> callbacks, String appPackageName, PackageKey pk, boolean reboot) {
            Iterator<EventCallback> iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next().onCustomUpdateEnabled(appPackageName, pk, reboot);
            }
        }

        private void dispatchError(List<EventCallback> callbacks, String appPackageName, PackageKey pk, String message) {
            Iterator<EventCallback> iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next().onError(appPackageName, pk, message);
            }
        }

        private void dispatchProgress(List<EventCallback> callbacks, String appPackageName, PackageKey pk, int progress) {
            Iterator<EventCallback> iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next().onProgress(appPackageName, pk, progress);
            }
        }

        private void dispatchRemoved(List<EventCallback> callbacks, String appPackageName, PackageKey pk) {
            Iterator<EventCallback> iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next().onRemoved(appPackageName, pk);
            }
        }

        private void dispatchStarted(List<EventCallback> callbacks, String appPackageName, PackageKey pk) {
            Iterator<EventCallback> iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                iterator.next().onStarted(appPackageName, pk);
            }
        }

        /**
         * Runs on the main thread. A wrapper that went inactive after the event was queued returns
         * null from getCallback and is left out, so only wrappers still active now are called.
         */
        void deliver() {
            if (this.sent) {
                return;
            }

            this.sent = true;
            String packageName = this.data.getString("appPackageName");
            // dispatch always stores appPackageName, but a null name still ends delivery here
            // without calling any callback.
            if (packageName == null) {
                return;
            }

            // Null when dispatch built no key, because then no e.PK entry exists.
            PackageKey pk = BundleCompat.getParcelable(this.data, "e.PK", PackageKey.class);
            List<EventCallback> activeCallbacks = new ArrayList();
            Iterator<CallbackWrapper> wrapperIt = this.wrappers.iterator();

            while (wrapperIt.hasNext()) {
                EventCallback callback;
                if ((callback = wrapperIt.next().getCallback()) != null) {
                    activeCallbacks.add(callback);
                }
            }

            int i_callbacks = activeCallbacks.size();
            i_callbacks = this.eventType;
            this.data.toString();

            // Types 1, 2 and 4 need a key and are dropped without one. Type 3 ignores the key and
            // passes the AppPackage and the two URL strings. Types 6, 7 and 8 pass the key even
            // when it is null. Type 5 and unknown codes call nothing.
            switch (i_callbacks) {
                case 1:
                    if (pk == null) {
                        return;
                    }

                    this.dispatchStarted(activeCallbacks, packageName, pk);
                    break;

                case 2:
                    if (pk == null) {
                        return;
                    }

                    this.dispatchProgress(activeCallbacks, packageName, pk, this.data.getInt("progress"));
                    break;

                case 3:
                    this.dispatchAppPackage(activeCallbacks,
                            BundleCompat.getParcelable(this.data, "e.AP", AppPackage.class),
                            this.data.getString("e.ALU"),
                            this.data.getString("e.ARU")
                    );
                    break;

                case 4:
                    if (pk == null) {
                        return;
                    }

                    this.dispatchError(activeCallbacks, packageName, pk, this.data.getString("errorMessage"));
                    break;

                case 5:
                default:
                    break;

                case 6:
                    this.dispatchCustomUpdateEnabled(activeCallbacks, packageName, pk,
                            this.data.getBoolean("e.CUCF", false));
                    break;

                case 7:
                    this.dispatchRemoved(activeCallbacks, packageName, pk);
                    break;

                case 8:
                    this.dispatchCustomUpdateDisabled(activeCallbacks, packageName, pk,
                            this.data.getBoolean("e.CUCF", false));
                    break;
            }

        }
    }

    /**
     * Lifecycle observer around one EventCallback; as an inner class it reaches the outer
     * callbacks map directly.
     */
    private class CallbackWrapper implements LifecycleEventObserver {
        /**
         * True while the owner's lifecycle is at or above minState; dispatch reads it through
         * getCallback under the map monitor.
         */
        private boolean active;
        private final EventCallback callback;
        /**
         * Optional identity used by equals, hashCode and unobserve; a null key falls back to
         * object identity.
         */
        private final Object key;
        private final Lifecycle.State minState;

        CallbackWrapper(Lifecycle.State minState, Object key, EventCallback listener) {
            this.minState = minState;
            this.key = key;
            this.callback = listener;
            this.active = false;
        }

        /**
         * Removes the entry by reference rather than by equals, so if an earlier wrapper with an
         * equal key holds the map entry, that entry stays. Every caller already holds the
         * callbacks monitor.
         */
        private void detach(LifecycleOwner owner) {
            owner.getLifecycle().removeObserver(this);
            Iterator<CallbackWrapper> it = OnDeviceAppEvent.this.callbacks.keySet().iterator();
            while (it.hasNext()) {
                if (it.next() == this) {
                    it.remove();
                    break;
                }
            }
        }

        private EventCallback getCallback() {
            return this.active ? this.callback : null;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            synchronized (OnDeviceAppEvent.this.callbacks) {
                if (event.getTargetState().isAtLeast(this.minState)) {
                    if (!this.active) {
                        this.active = true;
                        // If a wrapper with an equal key is already in the map, put only replaces
                        // the value and keeps the existing key object, so this wrapper gets no
                        // entry of its own.
                        OnDeviceAppEvent.this.callbacks.put(this, OnDeviceAppEvent.getListenerToken());
                    }

                } else if (this.active) {
                    // The entry is kept, but getCallback now returns null, so dispatch and deliver
                    // skip this wrapper until it becomes active again.
                    this.active = false;
                }

                if (event == Lifecycle.Event.ON_DESTROY) {
                    detach(source);
                }

            }
        }

        @Override
        public boolean equals(Object obj) {
            // Without a key, identity equality applies, which keeps keyless wrappers distinct in
            // the map.
            if (this.key == null) {
                return super.equals(obj);
            }

            if (obj == null) {
                return false;
            }

            if (this.getClass() != obj.getClass()) {
                return false;
            }

            return this.key.equals(((CallbackWrapper) obj).key);
        }

        @Override
        public int hashCode() {
            Object obj = this.key;
            return obj == null ? super.hashCode() : obj.hashCode();
        }
    }

    private OnDeviceAppEvent(Context context) {
        this.pendingEvents = new ArrayList();
        // Using the main looper puts every delivery on the main thread, whichever thread called a
        // notify method.
        this.handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    OnDeviceAppEvent.this.dispatchPending();
                } else {
                    super.handleMessage(msg);
                }

            }
        };
        // Registers a ProcessEventCallback on the process lifecycle with CREATED as the threshold;
        // it has no key, so it is compared by identity.
        observe(ProcessLifecycleOwner.get(), Lifecycle.State.CREATED, new ProcessEventCallback());
    }

    /**
     * Package-visible accessor for the value stored against every map key.
     */
    static Object getListenerToken() {
        return listenerToken;
    }

    // Drains the queue on the main thread until no events are left.
    private void dispatchPending() {
        PendingEvent[] toSend;
        while (true) {
            // The batch is copied and the queue cleared under the lock, then delivered with the
            // lock released, so other threads can queue events meanwhile. The outer loop picks
            // those up and returns only when a check finds the queue empty.
            synchronized (this.callbacks) {
                int i = this.pendingEvents.size();
                if (i <= 0) {
                    return;
                }

                toSend = new PendingEvent[i];
                this.pendingEvents.toArray(toSend);
                this.pendingEvents.clear();
            }

            int j = 0;
            while (j < toSend.length) {
                toSend[j].deliver();
                ++j;
            }
        }
    }

    /**
     * appPackage must be non-null, since its package name, owner name, distribution id and
     * revision become the dispatch arguments; a non-null distribution id wins over the owner name.
     */
    public static void notifyAppPackage(Context context, AppPackage appPackage, String appLatestVersionURL, String appRevisionVersionURL) {
        Bundle data = new Bundle();
        data.putString("e.ALU", appLatestVersionURL);
        data.putString("e.ARU", appRevisionVersionURL);
        data.putParcelable("e.AP", appPackage);
        getInstance(context).dispatch(
                3,
                appPackage.getPackageName(),
                appPackage.getAppOwner().getName(),
                appPackage.getDistributionId(),
                appPackage.getRevision(),
                data
        );
    }

    /**
     * Type 8; the reboot flag travels under e.CUCF, the same entry used by type 6.
     */
    public static void notifyCustomUpdateDisabled(Context context, String appName, String orgName, String distKey, int revision, boolean reboot) {
        Bundle data = new Bundle(1);
        data.putBoolean("e.CUCF", reboot);
        getInstance(context).dispatch(8, appName, orgName, distKey, revision, data);
    }

    public static void notifyCustomUpdateEnabled(Context context, String appName, String orgName, String distKey, int revision, boolean reboot) {
        Bundle data = new Bundle(1);
        data.putBoolean("e.CUCF", reboot);
        getInstance(context).dispatch(6, appName, orgName, distKey, revision, data);
    }

    /**
     * Type 4; deliver drops it when no PackageKey could be built.
     */
    public static void notifyError(Context context, String appName, String orgName, String distKey, int revision, String message) {
        Bundle data = new Bundle(1);
        data.putString("errorMessage", message);
        getInstance(context).dispatch(4, appName, orgName, distKey, revision, data);
    }

    public static void notifyProgress(Context context, String appName, String orgName, String distKey, int revision, int progressPercentage) {
        Bundle data = new Bundle(1);
        data.putInt("progress", progressPercentage);
        getInstance(context).dispatch(2, appName, orgName, distKey, revision, data);
    }

    /**
     * Types 7 and 1 carry no extra data, so null is passed and nothing is merged into the bundle.
     */
    public static void notifyRemoved(Context context, String appName, String orgName, String distKey, int revision) {
        getInstance(context).dispatch(7, appName, orgName, distKey, revision, null);
    }

    /**
     * Type 1 needs a key at delivery, so with distKey and orgName both null the event is queued if
     * a callback matches, but it delivers nothing.
     */
    public static void notifyStarted(Context context, String appName, String orgName, String distKey, int revision) {
        getInstance(context).dispatch(1, appName, orgName, distKey, revision, null);
    }

    /**
     * Double-checked creation under instanceLock. Only the first caller's context is used,
     * converted to the application context; contexts passed later are ignored.
     */
    public static OnDeviceAppEvent getInstance(Context context) {
        OnDeviceAppEvent instance;
        if ((instance = OnDeviceAppEvent.instance) != null) {
            return instance;
        }

        synchronized (instanceLock) {
            if ((instance = OnDeviceAppEvent.instance) != null) {
                return instance;
            }

            return OnDeviceAppEvent.instance = new OnDeviceAppEvent(context.getApplicationContext());
        }
    }

    /**
     * A non-null distributionKey overrides orgName. Example: distributionKey "d" gives a
     * DistributionPackageKey even when orgName is "o". With distributionKey null and orgName "o",
     * the result is an OwnerPackageKey of ("o", appPackageName) with backupVersionCode. With both
     * null, no key goes into the bundle.
     */
    private void dispatch(int type, String appPackageName, String orgName, String distributionKey, int backupVersionCode, Bundle data) {
        if (distributionKey != null) {
            orgName = null;
        }

        Bundle bundle = new Bundle();
        // deliver switches on the PendingEvent's own int field and does not read this entry.
        bundle.putInt("type", type);
        PackageKey pk = null;
        if (distributionKey != null) {
            pk = new DistributionPackageKey(new DistributionId(distributionKey));
        } else if (orgName != null) {
            pk = new OwnerPackageKey(
                    new OwnerPackage(orgName, appPackageName),
                    backupVersionCode
            );
        }
        bundle.putString("appPackageName", appPackageName);
        if (pk != null) {
            bundle.putParcelable("e.PK", pk);
        }
        if (data != null) {
            // Merged last, so a caller entry with the same name as one above would replace it; the
            // notify methods use e.ALU, e.ARU, e.AP, e.CUCF, errorMessage and progress, which do
            // not clash.
            bundle.putAll(data);
        }

        synchronized (this.callbacks) {
            // Matching runs now, on the calling thread, and only against active wrappers; an event
            // that nobody matches is dropped without posting a message.
            List<CallbackWrapper> matchingWrappers = new ArrayList();
            for (CallbackWrapper cw : this.callbacks.keySet()) {
                EventCallback callback = cw.getCallback();
                if (callback != null && callback.matches(appPackageName, pk)) {
                    matchingWrappers.add(cw);
                }
            }

            if (matchingWrappers.isEmpty()) {
                return;
            }

            this.pendingEvents.add(new PendingEvent(type, bundle, matchingWrappers));
            // Several dispatches made before the handler runs share one message, and that single
            // drain delivers all of them in order.
            if (!this.handler.hasMessages(100)) {
                this.handler.sendEmptyMessage(100);
            }
        }
    }

    /**
     * Keyless registration; only the owner's destroy removes it, because unobserve looks wrappers
     * up by key.
     */
    public void observe(LifecycleOwner owner, Lifecycle.State criteria, EventCallback callback) {
        this.observe(owner, criteria, null, callback);
    }

    /**
     * The wrapper enters the map only when the lifecycle brings it to criteria. addObserver
     * replays the events up to the owner's current state, so an owner already at or past criteria
     * activates the wrapper during this call.
     */
    public void observe(LifecycleOwner owner, Lifecycle.State criteria, Object key, EventCallback listener) {
        CallbackWrapper cw = new CallbackWrapper(criteria, key, listener);
        owner.getLifecycle().addObserver(cw);
    }

    /**
     * key must be non-null because equals is called on it. Only the first wrapper with an equal
     * key is detached, and owner should be the lifecycle that wrapper was registered with, because
     * detach removes the observer from that owner.
     */
    public void unobserve(LifecycleOwner owner, Object key) {
        CallbackWrapper cw = null;
        synchronized (this.callbacks) {
            Iterator<CallbackWrapper> it = this.callbacks.keySet().iterator();
            do {

                if (!it.hasNext()) {
                    break;
                }

                CallbackWrapper wrapper = it.next();
                if (!key.equals(wrapper.key)) {
                    continue;
                }

                cw = wrapper;
                break;
            } while (true);

            if (cw == null) {
                return;
            }

            cw.detach(owner);
        }
    }
}
