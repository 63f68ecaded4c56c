/*
 * Collects package download, install and update-check events from any thread and delivers them to
 * registered listeners on the main thread. Each notify method packs its data into a Bundle and
 * calls dispatchEvent. dispatchEvent picks the currently active listeners that accept the event,
 * queues a PendingEvent and posts one drain message to the main-looper handler, and
 * dispatchPending then delivers the queued events in batches. Listeners are wrapped in
 * LifecycleListener, which follows an owner's Lifecycle to switch delivery on and off and removes
 * itself on destroy. The observers map doubles as the lock for the pending queue, and the
 * dispatcher is a lazily created process-wide singleton.
 */
package app.broadcast;

import identity.BinaryLink;
import identity.BinaryListArgs;
import identity.DistributionKey;
import identity.InstallLink;
import identity.PackageIdentity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.BundleCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zenvevex.api.entity.AppPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Dispatches events of app
 */
public class LoginEventDispatcher {
    /**
     * Receives the package events dispatched by {@link LoginEventDispatcher}
     */
    public interface Listener {
        /**
         * Is called with the download progress
         *
         * @param packageName The app package name
         * @param identity    The identity of the package
         * @param progress    The download progress
         */
        void onProgress(@NonNull String packageName, @NonNull PackageIdentity identity, int progress);

        /**
         * @param packageName The app package name
         */
        void onStarted(@NonNull String packageName, @NonNull PackageIdentity identity);

        /**
         * @param appPackage The app package
         */
        void onInstalled(@NonNull AppPackage appPackage, @NonNull String localVersionLabel, @NonNull String remoteVersionLabel);

        /**
         * @param packageName  The app package name
         * @param errorMessage The error message
         */
        void onError(@NonNull String packageName, @NonNull PackageIdentity identity, @NonNull String errorMessage);

        /**
         * @param packageName The app package name
         */
        void onUpdateCheck(@NonNull String packageName, @Nullable PackageIdentity identity, boolean isInteractionRequired);

        /**
         * @param packageName The app package name
         */
        void onUpdateCheckFinished(@NonNull String packageName, @Nullable PackageIdentity identity, boolean isInteractionRequired);

        /**
         * @param packageName The app package name
         */
        void onFinished(@NonNull String packageName, @Nullable PackageIdentity identity);

        /**
         * @param packageName The app package name
         */
        void onCancelled(@NonNull String packageName, @NonNull PackageIdentity identity);

        /**
         * Return whether this listener listens to the events related to the given identity
         *
         * @param identity The identity of the package in interest
         * @return whether this listener listens to the events related to the given identity
         */
        boolean accepts(@NonNull String packageName, @Nullable PackageIdentity identity);
    }

    /**
     * Event codes stored under "type" and switched on in PendingEvent.deliver; they only need to
     * be distinct from each other, so their numeric order carries no meaning.
     */
    private static final int EVENT_TYPE_DOWNLOAD_START = 1;
    private static final int EVENT_TYPE_DOWNLOAD_PROGRESS = 2;
    private static final int EVENT_TYPE_DOWNLOAD_FINISH = 3;
    private static final int EVENT_TYPE_DOWNLOAD_ERROR = 4;
    private static final int EVENT_TYPE_DOWNLOAD_CANCEL = 5;
    private static final int EVENT_TYPE_UPDATE_CHECK = 6;
    private static final int EVENT_TYPE_UPDATE_CHECK_FINISH = 8;
    private static final int EVENT_TYPE_FINISH = 7;

    /**
     * Message code for the handler; it is the only message the handler acts on itself, and any
     * other goes to the default handling.
     */
    private static final int MSG_DISPATCH_PENDING_EVENTS = 100;

    /**
     * Shared placeholder value for every entry, since observers is used only as a weak set of its
     * keys.
     */
    private static final Object registeredToken = new Object();
    private final Handler handler;
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * dispatcher published by another thread.
     */
    private static volatile LoginEventDispatcher instance = null;
    private static final Object instanceLock = new Object();

    /**
     * Keys are held weakly, so an entry lasts only while its wrapper is still referenced
     * elsewhere, such as by the owner's Lifecycle it observes. This map is also the monitor that
     * guards pendingEvents.
     */
    private final Map<LifecycleListener, Object> observers = new WeakHashMap<>();
    /**
     * Events queued by dispatchEvent and drained by dispatchPending; it is only touched while the
     * observers lock is held.
     */
    private final List<PendingEvent> pendingEvents = new ArrayList<>();

    /**
     * Wraps a Listener for one LifecycleOwner and gates delivery on the owner's state; the wrapper
     * enters observers the first time it becomes active.
     */
    private class LifecycleListener implements LifecycleEventObserver {
        private final Lifecycle.State state;
        private final Listener listener;
        private final Object key;
        private boolean active;

        LifecycleListener(Lifecycle.State state, @Nullable Object key, @NonNull Listener listener) {
            this.state = state;
            this.key = key;
            this.listener = listener;
            this.active = false;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            // the listener is active while the owner is at least in the requested state,
            // and it is removed once the owner is destroyed
            synchronized (observers) {
                // Example with state STARTED: ON_CREATE targets CREATED, so the wrapper stays
                // inactive; ON_START targets STARTED and activates it; ON_STOP targets CREATED and
                // deactivates it while it stays in observers; ON_DESTROY targets DESTROYED and
                // removes it.
                if (event.getTargetState().isAtLeast(state)) {
                    if (!active) {
                        active = true;
                        // With a non-null key, an equal wrapper already in the map keeps its
                        // entry, so wrappers with equal keys occupy a single slot.
                        observers.put(this, registeredToken);
                    }
                } else {
                    if (active) {
                        active = false;
                    }
                }

                // Checked after the state update, so a destroyed owner's wrapper ends up inactive
                // and detached from both the map and the Lifecycle.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unregisterFrom(source);
                }
            }
        }

        /**
         * Detaches the wrapper from both the owner's Lifecycle and the observers map; both callers
         * hold the observers lock.
         */
        private void unregisterFrom(LifecycleOwner source) {
            source.getLifecycle().removeObserver(this);
            observers.remove(this);
        }

        /**
         * Returns null while the owner is below the requested state, which dispatchEvent and
         * deliver both treat as a reason to skip this listener.
         */
        private Listener activeListener() {
            return active ? listener : null;
        }

        @Override
        public boolean equals(Object obj) {
            // Without a key, equality is identity, so each keyless registration is its own entry;
            // with a key, any two wrappers with equal keys are equal whatever their listener or
            // owner.
            if (key == null) return super.equals(obj);
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            return key.equals(((LifecycleListener)obj).key);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals, so keyed wrappers hash by their key in the observers
            // map.
            return key == null ? super.hashCode() : key.hashCode();
        }
    }

    /**
     * One queued event: its type, the bundle built by dispatchEvent, and the wrappers that were
     * active and accepting when it was queued.
     */
    private static class PendingEvent {
        private final int type;
        private final Bundle extras;
        private final List<LifecycleListener> listeners;
        private boolean delivered;

        PendingEvent(int type, Bundle extras, List<LifecycleListener> listeners) {
            this.delivered = false;
            this.type = type;
            this.extras = extras;
            this.listeners = listeners;
        }

        /**
         * Runs on the main thread from dispatchPending; the delivered flag turns any second call
         * into a no-op.
         */
        void deliver() {
            if (delivered) {
                return;
            }
            // Marked delivered before validation, so an event without a package name is consumed
            // and never retried.
            delivered = true;

            // there must be the package name in any event
            String packageName = extras.getString("appPackageName");
            if (packageName == null) {
                return;
            }
            // Null when dispatchEvent had neither a distribution id nor a name.
            @SuppressWarnings("ConstantConditions")
            PackageIdentity identity = BundleCompat.getParcelable(extras, "e.PK", PackageIdentity.class);
            List<LoginEventDispatcher.Listener> activeListeners = new ArrayList<>();
            // Activity is checked again at delivery time, so a listener whose owner dropped below
            // its state after the event was queued is skipped; accepts is not asked again.
            for (LifecycleListener l : listeners) {
                Listener listener = l.activeListener();
                if (listener != null) {
                    activeListeners.add(listener);
                }
            }

            // dispatch the event by its type
            switch (type) {
                // Start, progress, error and cancel events need an identity; without one the event
                // is dropped silently.
                case EVENT_TYPE_DOWNLOAD_START: {
                    if (identity == null) break;
                    dispatchStarted(activeListeners, packageName, identity);
                    break;
                }
                case EVENT_TYPE_DOWNLOAD_PROGRESS: {
                    if (identity == null) break;
                    dispatchProgress(activeListeners, packageName, identity, extras.getInt("progress"));
                    break;
                }
                // Reads the AppPackage and both version labels that notifyAppPackage stored,
                // instead of the identity.
                case EVENT_TYPE_DOWNLOAD_FINISH: {
                    AppPackage appPackage = BundleCompat.getParcelable(extras, "e.AP", AppPackage.class);
                    dispatchInstalled(activeListeners, appPackage, extras.getString("e.ALU"), extras.getString("e.ARU"));
                    break;
                }
                case EVENT_TYPE_DOWNLOAD_ERROR: {
                    if (identity == null) break;
                    dispatchError(activeListeners, packageName, identity, extras.getString("errorMessage"));
                    break;
                }
                case EVENT_TYPE_DOWNLOAD_CANCEL: {
                    if (identity == null) break;
                    dispatchCancelled(activeListeners, packageName, identity);
                    break;
                }
                // Update-check events go out even with a null identity, matching the Nullable
                // parameter in the Listener.
                case EVENT_TYPE_UPDATE_CHECK: {
                    dispatchUpdateCheck(activeListeners, packageName, identity, extras.getBoolean("e.CUCF", false));
                    break;
                }
                case EVENT_TYPE_UPDATE_CHECK_FINISH: {
                    dispatchUpdateCheckFinished(activeListeners, packageName, identity, extras.getBoolean("e.CUCF", false));
                    break;
                }
                case EVENT_TYPE_FINISH: {
                    dispatchFinished(activeListeners, packageName, identity);
                    break;
                }
            }
        }

        /**
         * The dispatch helpers call listeners in the order their wrappers were collected from
         * observers in dispatchEvent.
         */
        private void dispatchFinished(
                List<Listener> listeners,
                @NonNull String packageName,
                @Nullable PackageIdentity identity) {
            for (Listener l : listeners) {
                l.onFinished(packageName, identity);
            }
        }

        private void dispatchUpdateCheckFinished(
                List<Listener> listeners,
                @NonNull String packageName,
                @Nullable PackageIdentity identity,
                boolean isInteractionRequired) {
            for (Listener l : listeners) {
                l.onUpdateCheckFinished(packageName, identity, isInteractionRequired);
            }
        }

        private void dispatchUpdateCheck(
                List<Listener> listeners, @NonNull String packageName,
                @Nullable PackageIdentity identity,
                boolean isInteractionRequired) {
            for (Listener l : listeners) {
                l.onUpdateCheck(packageName, identity, isInteractionRequired);
            }
        }

        private void dispatchStarted(
                List<Listener> listeners, @NonNull String packageName,
                @NonNull PackageIdentity identity) {
            for (Listener l : listeners) {
                l.onStarted(packageName, identity);
            }
        }

        private void dispatchProgress(
                List<Listener> listeners, @NonNull String packageName,
                @NonNull PackageIdentity identity,
                int lastProgress) {
            for (Listener l : listeners) {
                l.onProgress(packageName, identity, lastProgress);
            }
        }

        private void dispatchError(
                List<Listener> listeners, @NonNull String packageName,
                @NonNull PackageIdentity identity, @NonNull String errorMessage) {
            for (Listener l : listeners) {
                l.onError(packageName, identity, errorMessage);
            }
        }

        private void dispatchCancelled(
                List<Listener> listeners, @NonNull String packageName,
                @NonNull PackageIdentity identity) {
            for (Listener l : listeners) {
                l.onCancelled(packageName, identity);
            }
        }

        private void dispatchInstalled(
                List<Listener> listeners, @NonNull AppPackage appPackage,
                @NonNull String localVersionLabel,
                @NonNull String remoteVersionLabel) {
            for (Listener l : listeners) {
                l.onInstalled(appPackage, localVersionLabel, remoteVersionLabel);
            }
        }
    }

    /**
     * Private: instances come only from getInstance, which passes the application context.
     */
    private LoginEventDispatcher(Context context) {
        // Bound to the main looper, so every Listener callback except accepts runs on the main
        // thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DISPATCH_PENDING_EVENTS: {
                        dispatchPending();
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };

        // register a listener bound to the lifecycle of this process
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly because a lifecycle observer must be added on
                // the main thread, while the constructor runs on whichever thread first calls
                // getInstance. The store listens for the whole process lifetime from CREATED on.
                register(
                        ProcessLifecycleOwner.get(),
                        Lifecycle.State.CREATED,
                        new PackageEventStore());
            }
        });
    }

    /**
     * Takes a snapshot of the queue under the lock and delivers outside it, so listener callbacks
     * run without the observers lock held and may queue further events. The loop repeats until the
     * queue is empty, so events queued during delivery are handled in the same pass.
     */
    private void dispatchPending() {
        while (true) {
            PendingEvent[] events;
            synchronized (observers) {
                int n = pendingEvents.size();
                if (n <= 0) break;
                events = new PendingEvent[n];
                pendingEvents.toArray(events);
                pendingEvents.clear();
            }
            for (PendingEvent event : events) {
                event.deliver();
            }
        }
    }

    /**
     * Builds the identity from the app package's owner name, distribution id and revision, and
     * stores the package and both labels for the download-finish case of deliver.
     */
    public static void notifyAppPackage(Context context, AppPackage appPackage, String localVersionLabel, String remoteVersionLabel) {
        Bundle args = new Bundle();
        args.putString("e.ALU", localVersionLabel);
        args.putString("e.ARU", remoteVersionLabel);
        args.putParcelable("e.AP", appPackage);

        getInstance(context).dispatchEvent(EVENT_TYPE_DOWNLOAD_FINISH, appPackage.getPackageName(), appPackage.getAppOwner().getName(), appPackage.getDistributionId(), appPackage.getRevision(), args);
    }

    public static void notifyStarted(Context context, @NonNull String packageName, @Nullable String name, @Nullable String distributionId, int revision) {
        getInstance(context).dispatchEvent(EVENT_TYPE_DOWNLOAD_CANCEL, packageName, name, distributionId, revision, null);
    }

    /**
     * The error message travels in the extras under "errorMessage" and is read back in deliver.
     */
    public static void notifyError(Context context, @NonNull String packageName, @Nullable String name, @Nullable String distributionId, int revision, @NonNull String errorMessage) {
        Bundle args = new Bundle(1);
        args.putString("errorMessage", errorMessage);

        getInstance(context).dispatchEvent(EVENT_TYPE_DOWNLOAD_ERROR, packageName, name, distributionId, revision, args);
    }

    /**
     * Progress travels as an int under "progress"; deliver reads it with getInt, which would give
     * 0 if the key were absent.
     */
    public static void notifyProgress(Context context, @NonNull String packageName, @Nullable String name, @Nullable String distributionId, int revision, int lastProgress) {
        Bundle args = new Bundle(1);
        args.putInt("progress", lastProgress);

        getInstance(context).dispatchEvent(EVENT_TYPE_DOWNLOAD_PROGRESS, packageName, name, distributionId, revision, args);
    }

    public static void notifyDownloadStarted(Context context, @NonNull String packageName, @Nullable String name, @Nullable String distributionId, int revision) {
        getInstance(context).dispatchEvent(EVENT_TYPE_DOWNLOAD_START, packageName, name, distributionId, revision, null);
    }

    /**
     * The interaction flag is stored under "e.CUCF" for both update-check notifications, and
     * deliver defaults it to false.
     */
    public static void notifyUpdateCheck(Context context, @NonNull String packageName, @Nullable String name, @Nullable String distributionId, int revision, boolean isInteractionRequired) {
        Bundle args = new Bundle(1);
        args.putBoolean("e.CUCF", isInteractionRequired);

        getInstance(context).dispatchEvent(EVENT_TYPE_UPDATE_CHECK, packageName, name, distributionId, revision, args);
    }

    public static void notifyUpdateCheckFinished(Context context, @NonNull String packageName, @Nullable String name, @Nullable String distributionId, int revision, boolean isInteractionRequired) {
        Bundle args = new Bundle(1);
        args.putBoolean("e.CUCF", isInteractionRequired);

        getInstance(context).dispatchEvent(EVENT_TYPE_UPDATE_CHECK_FINISH, packageName, name, distributionId, revision, args);
    }

    public static void notifyFinished(Context context, @NonNull String packageName, @Nullable String name, @Nullable String distributionId, int revision) {
        getInstance(context).dispatchEvent(EVENT_TYPE_FINISH, packageName, name, distributionId, revision, null);
    }

    /**
     * Double-checked locking: the fast path skips the lock once the instance exists, and the
     * second check inside the lock stops two racing threads from both constructing one.
     */
    public static LoginEventDispatcher getInstance(Context context) {
        if (instance != null) return instance;

        synchronized (instanceLock) {
            if (instance != null) return instance;

            // Keeping the application context means the singleton does not hold onto a
            // shorter-lived context passed by the caller.
            instance = new LoginEventDispatcher(context.getApplicationContext());
            return instance;
        }
    }

    /**
     * Builds the event bundle, selects recipients under the lock and queues the event; it can be
     * called from any thread.
     */
    private void dispatchEvent(int type, String packageName, @Nullable String name, @Nullable String distributionId, int revision, Bundle extras) {
        // A distribution id takes precedence, so name is discarded whenever one is given.
        if (distributionId != null) name = null;

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        PackageIdentity identity = null;
        // Example: distributionId "d1" gives an InstallLink keyed by it; distributionId null and
        // name "n" give a BinaryLink over ("n", packageName) with the revision; both null leave
        // the identity null.
        if (distributionId != null) {
            identity = new InstallLink(new DistributionKey(distributionId));
        } else if (name != null) {
            identity = new BinaryLink(new BinaryListArgs(name, packageName), revision);
        }
        bundle.putString("appPackageName", packageName);
        if (identity != null) {
            bundle.putParcelable("e.PK", identity);
        }
        // Extras are merged last, so a same-named key in extras would replace the type, package
        // name or identity entry.
        if (extras != null) {
            bundle.putAll(extras);
        }

        synchronized (observers) {
            List<LifecycleListener> listeners = new ArrayList<>();
            for (LifecycleListener wrapper : observers.keySet()) {
                Listener listener = wrapper.activeListener();
                // accepts runs here on the calling thread while the observers lock is held, and
                // only wrappers active at this moment are considered.
                if (listener != null && listener.accepts(packageName, identity)) {
                    listeners.add(wrapper);
                }
            }

            // With no interested listener the event is discarded, not kept for listeners that
            // register later.
            if (listeners.isEmpty()) {
                return;
            }

            PendingEvent event = new PendingEvent(type, bundle, listeners);
            pendingEvents.add(event);
            // Only one drain message is queued at a time; dispatchPending empties the whole queue,
            // so events added before it runs share one message.
            if (!handler.hasMessages(MSG_DISPATCH_PENDING_EVENTS)) {
                handler.sendEmptyMessage(MSG_DISPATCH_PENDING_EVENTS);
            }
        }
    }

    /**
     * Register a listener
     *
     * @param owner    The lifecycle owner
     * @param state    The minimum lifecycle state in which the listener
     *                 is dispatched. The listener is monitored through
     *                 the {@link Lifecycle} of the owner.
     * @param key      The key object which can be used in {@link #unregister(LifecycleOwner, Object)}
     *                 to unregister the listener
     * @param listener The listener
     */
    public void register(
            LifecycleOwner owner, Lifecycle.State state,
            Object key, Listener listener) {
        // The lifecycle library brings a new observer up to the owner's current state through
        // onStateChanged, so the wrapper can become active and enter observers during this call.
        // The call has to be made on the main thread.
        LifecycleListener lifecycleListener = new LifecycleListener(state, key, listener);
        owner.getLifecycle().addObserver(lifecycleListener);
    }

    /**
     * Register a listener whose identity is the listener itself
     *
     * @param owner    The lifecycle owner
     * @param state    The minimum lifecycle state in which the listener
     *                 is dispatched. The listener is monitored through
     *                 the {@link Lifecycle} of the owner.
     * @param listener The listener
     */
    public void register(@NonNull LifecycleOwner owner, Lifecycle.State state, @NonNull Listener listener) {
        // A null key makes the wrapper compare by identity, so unregister, which matches by key,
        // cannot find it; it leaves only through its owner's destroy event.
        register(owner, state, null, listener);
    }

    /**
     * Unregister the listener registered previously
     *
     * @param owner The lifecycle owner which the listener was registered
     * @param key   The key object which is given when registering
     *              previously
     */
    public void unregister(@NonNull LifecycleOwner owner, Object key) {
        // Searches only the wrappers currently in observers, which are those that have become
        // active at least once and have not been destroyed.
        synchronized (observers) {
            LifecycleListener lifecycleListener = null;
            for (LifecycleListener item : observers.keySet()) {
                // key must be non-null, since equals is called on it against each stored key.
                if (key.equals(item.key)) {
                    lifecycleListener = item;
                    break;
                }
            }

            if (lifecycleListener == null) {
                return;
            }

            // Detaches the first matching wrapper from the given owner's Lifecycle and from the
            // map; removeObserver on a different owner's Lifecycle would leave the original
            // observer attached.
            lifecycleListener.unregisterFrom(owner);
        }
    }
}
