/*
 * Keeps the state the SDK service holds for one host package and turns that state into events and
 * queued reports. Host callbacks live in a copy-on-write list. dispatchEvent sends an event to
 * each callback, while sendEvent stops at the first one that takes it, and both drop callbacks
 * whose process has died. Report methods read the installed AppPackage from the optional
 * StoredPackages and pass the work to ReportJobManager, or only log a warning when no packages are
 * set. reportCrash works with appendLog through the collecting flag, the logs buffer and
 * reportLatch: it asks the host for a one-shot logcat, waits for appendLog to release the latch,
 * then copies the buffer and clears it.
 */
package app.sdk.report;

import kotlin.jvm.internal.Intrinsics;

import report.ReportJobManager;

import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zenvevex.api.entity.AppOwner;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.v1.EmbeddedSdk;
import com.zenvevex.api.entity.v1.SdkFeature;
import com.zenvevex.provider.DeviceStatesProvider;
import com.zenvevex.service.IZenveVexSdkServiceCallback;


import androidx.core.os.BundleKt;

import app.deploy.SdkInstance;

import logging.AppLogHub;

import report.UuidGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State kept for one package that embeds the SDK: its registered callbacks, its stored package info and the
 * logcat lines collected while a crash report is being built.
 */
public final class ReportSession {
    private final Context context;
    private final String packageName;
    private final RuntimeSdkConfiguration runtimeSdkConfiguration;
    /**
     * May be null until setPackages supplies package info; while it is null every report method
     * only logs a warning. Methods read it once into a local, so a later setPackages cannot swap
     * the object between the null check and its use.
     */
    private StoredPackages packages;
    /**
     * Gate for appendLog: strings are accepted only while reportCrash has this set to true.
     */
    private AtomicBoolean collecting;
    private final CopyOnWriteArrayList<String> logs;
    /**
     * Replaced at the start of each reportCrash, because a latch that has reached zero stays at
     * zero.
     */
    private CountDownLatch reportLatch;
    private final CopyOnWriteArrayList<IZenveVexSdkServiceCallback> callbacks;

    /**
     * packages is the only parameter that is not null-checked, so a session can be built before
     * any package info is known.
     */
    public ReportSession(Context context, String packageName, RuntimeSdkConfiguration runtimeSdkConfiguration, StoredPackages packages) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(runtimeSdkConfiguration, "runtimeSdkConfiguration");
        this.context = context;
        this.packageName = packageName;
        this.runtimeSdkConfiguration = runtimeSdkConfiguration;
        this.packages = packages;
        this.collecting = new AtomicBoolean(false);
        this.logs = new CopyOnWriteArrayList<>();
        this.reportLatch = new CountDownLatch(1);
        this.callbacks = new CopyOnWriteArrayList<>();
    }

    public final void addCallback(IZenveVexSdkServiceCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callbacks.add(callback);
    }

    /**
     * Returns early, keeping nothing, when no crash report is collecting. The latch starts at one,
     * so the first accepted string counts it down to zero and wakes reportCrash. Later calls for
     * the same report then see zero and are dropped with a warning.
     */
    public final void appendLog(String log) {
        Intrinsics.checkNotNullParameter(log, "log");
        if (!this.collecting.get()) {
            return;
        }
        long currentCount = this.reportLatch.getCount();
        // Zero means this report's latch was already released, so the string arrives after
        // reportCrash may have copied the buffer and is not kept.
        if (currentCount == 0) {
            AppLogHub.Companion.warn("unexpected flow has been detected");
            return;
        }
        // Added before the countdown, so reportCrash's copy, made after await returns, already
        // holds this string.
        this.logs.add(log);
        if (currentCount == 1) {
            AppLogHub.Companion.info("the count of report latch is not one");
            this.reportLatch.countDown();
        } else {
            AppLogHub.Companion.warn("the count of report latch is not one but " + currentCount);
        }
    }

    /**
     * Returns false when no callback took the event. The capture time is passed through as the
     * long it was given.
     */
    public final boolean reportCaptureCreated(String url, long capturedAt) {
        Intrinsics.checkNotNullParameter(url, "url");
        // Tell the host app about the created capture through the first reachable callback.
        Bundle payload = BundleKt.bundleOf(TuplesKt.to("e.capture-url", url), TuplesKt.to("e.capture-created-at", capturedAt));
        return sendEvent("a.capture-created", payload);
    }

    /**
     * A failed call never stops the loop. The list iterator walks a snapshot, so removeCallback
     * inside the loop does not disturb the iteration.
     */
    public final void dispatchEvent(String event, Bundle payload) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Sends to every callback; callbacks whose process has died are removed.
        Iterator it = this.callbacks.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            IZenveVexSdkServiceCallback callback = (IZenveVexSdkServiceCallback) it.next();
            try {
                callback.onResult(event, payload);
            } catch (DeadObjectException e) {
                Intrinsics.checkNotNull(callback);
                // DeadObjectException is a subclass of RemoteException, so it has to be caught
                // first to tell a dead process from other remote failures.
                removeCallback(callback);
            } catch (RemoteException e2) {
            }
        }
    }

    /**
     * Callbacks are tried in the order they were added. A RemoteException other than a dead
     * process ends the attempt with false, and the remaining callbacks are not tried.
     */
    public final boolean sendEvent(String event, Bundle payload) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Stops at the first callback that receives the event; dead callbacks are removed on the way.
        Iterator it = this.callbacks.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            IZenveVexSdkServiceCallback callback = (IZenveVexSdkServiceCallback) it.next();
            try {
                callback.onResult(event, payload);
                return true;
            } catch (DeadObjectException e) {
                Intrinsics.checkNotNull(callback);
                removeCallback(callback);
            } catch (RemoteException e2) {
                return false;
            }
        }
        return false;
    }

    /**
     * Stored features are empty when there are no packages, no embedded SDK or no feature list.
     * Example: stored [A, B] and runtime [B, C] give {A, B, C}, with duplicates merged.
     */
    public final Set<SdkFeature> getSdkFeatures() {
        EmbeddedSdk embeddedSdk;
        AppPackage installed;
        StoredPackages storedPackages = this.packages;
        // Combine the features stored for the installed package with those reported at runtime.
        List<SdkFeature> features = (storedPackages == null || (installed = storedPackages.getInstalled()) == null || (embeddedSdk = installed.getEmbeddedSdk()) == null) ? null : embeddedSdk.getFeatures();
        if (features == null) {
            features = CollectionsKt.emptyList();
        }
        return CollectionsKt.union(features, this.runtimeSdkConfiguration.getFeatures());
    }

    public final AppPackage getAppPackage() {
        StoredPackages storedPackages = this.packages;
        if (storedPackages != null) {
            return storedPackages.getInstalled();
        }
        return null;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final RuntimeSdkConfiguration getRuntimeSdkConfiguration() {
        return this.runtimeSdkConfiguration;
    }

    public final StoredPackages getPackages() {
        return this.packages;
    }

    public final boolean hasCallbacks() {
        return this.callbacks.size() > 0;
    }

    /**
     * Returns false when no packages are stored and true when no owner name is expected. Otherwise
     * it needs an exact match with the installed package's owner name, so a missing owner fails
     * because the expected name is not null.
     */
    public final boolean isOwnerMatched() {
        AppPackage installed;
        AppOwner appOwner;
        if (hasPackages()) {
            if (this.runtimeSdkConfiguration.getExpectedAppOwnerName() != null) {
                String expectedOwnerName2 = this.runtimeSdkConfiguration.getExpectedAppOwnerName();
                StoredPackages storedPackages = this.packages;
                if (Intrinsics.areEqual(expectedOwnerName2, (storedPackages == null || (installed = storedPackages.getInstalled()) == null || (appOwner = installed.getAppOwner()) == null) ? null : appOwner.getName())) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public final AtomicBoolean getCollecting() {
        return this.collecting;
    }

    public final boolean hasPackages() {
        return this.packages != null;
    }

    /**
     * captureId may be null and is passed on unchanged. Unlike reportLaunch, no owner check is
     * made.
     */
    public final void reportLog(UUID bundleId, String log, UUID captureId) {
        Intrinsics.checkNotNullParameter(bundleId, "bundleId");
        Intrinsics.checkNotNullParameter(log, "log");
        StoredPackages storedPackages = this.packages;
        AppPackage apk = storedPackages != null ? storedPackages.getInstalled() : null;
        if (apk != null) {
            ReportJobManager.Companion.getInstance(this.context).enqueueLogcat(apk, log, bundleId, captureId);
        } else {
            AppLogHub.Companion.warn("apk must not be null at the time");
        }
    }

    public final void removeCallback(IZenveVexSdkServiceCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callbacks.remove(callback);
    }

    public final void reportLaunch(UUID idempotencyKey) {
        Intrinsics.checkNotNullParameter(idempotencyKey, "idempotencyKey");
        StoredPackages storedPackages = this.packages;
        AppPackage apk = storedPackages != null ? storedPackages.getInstalled() : null;
        if (apk != null) {
            // A mismatched owner stops the launch report silently, without the warning used for
            // missing packages.
            if (!isOwnerMatched()) {
                return;
            }
            // Locale.US keeps the numbers in ASCII digits whatever the device locale is. The
            // "(ver. ...)" suffix is added only when an artifact version is known, e.g. "Maker
            // Phone [Android 14 (android-34)], ZenveVex 1.2 + SDK #4 (ver. 4.6.0)".
            String message = this.runtimeSdkConfiguration.getArtifactVersion() != null ? String.format(Locale.US, "%s %s [Android %s (android-%d)], ZenveVex %s + SDK #%d (ver. %s)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Integer.valueOf(Build.VERSION.SDK_INT), SdkInstance.create(this.context).getBootAttributeSet().apkMd5(), this.runtimeSdkConfiguration.getModelVersion(), this.runtimeSdkConfiguration.getArtifactVersion()) : String.format(Locale.US, "%s %s [Android %s (android-%d)], ZenveVex %s + SDK #%d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Integer.valueOf(Build.VERSION.SDK_INT), SdkInstance.create(this.context).getBootAttributeSet().apkMd5(), this.runtimeSdkConfiguration.getModelVersion());
            // The final argument is false here and true in reportEvent. Everything else about the
            // enqueue is the same apart from the fixed "launch" type.
            ReportJobManager.Companion.getInstance(this.context).enqueueCustomLog(apk, "launch", message, idempotencyKey, false);
        } else {
            AppLogHub.Companion.warn("apk must not be null at the time");
        }
    }

    /**
     * Returns the result of sendEvent, which is false when no callback took the event.
     */
    public final boolean reportDeviceStates(UUID captureId) {
        Intrinsics.checkNotNullParameter(captureId, "captureId");
        // Give the host package write access to the content Uri for its device states.
        Uri targetUri = DeviceStatesProvider.Companion.getCaptureUri(captureId);
        // Flag value 2 is Android's write-URI grant. It is made before the event is sent, so the
        // host can write as soon as it gets the Uri, and the grant stands even if the send fails.
        this.context.grantUriPermission(this.packageName, targetUri, 2);
        AppLogHub.Companion.info("targetContentUri: " + targetUri);
        Bundle payload = BundleKt.bundleOf(TuplesKt.to("e.target-uri-for-report-device-states", targetUri.toString()));
        return sendEvent("a.collect-device-states", payload);
    }

    /**
     * Returns false without contacting the host when the runtime configuration forbids logcat.
     * reportCrash relies on that false to skip waiting.
     */
    public final boolean requestOneshotLogcat(UUID captureId) {
        if (this.runtimeSdkConfiguration.getCanUseLogcat()) {
            // A null captureId puts a null value under the key, and reportCrash always passes
            // null.
            Bundle payload = BundleKt.bundleOf(TuplesKt.to("e.capture-id", captureId != null ? captureId.toString() : null));
            return sendEvent("oneshotLogcat", payload);
        }
        return false;
    }

    /**
     * Builds the message as "className: causeMessage", so IllegalStateException and "boom" give
     * "IllegalStateException: boom". The await result is ignored, so after the five-second timeout
     * the report goes out with whatever was collected, possibly nothing.
     */
    public final void reportCrash(String className, String causeMessage, String stackTraces, UUID callId) {
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(causeMessage, "causeMessage");
        Intrinsics.checkNotNullParameter(stackTraces, "stackTraces");
        StoredPackages storedPackages = this.packages;
        AppPackage apk = storedPackages != null ? storedPackages.getInstalled() : null;
        if (apk != null) {
            List<String> logcat = null;
            try {
                // Start from an empty buffer and collect the logcat lines the host app sends back.
                this.logs.clear();
                // If another report already set the flag, it simply stays true.
                this.collecting.compareAndSet(false, true);
                // Waiting happens only when a callback took the request; otherwise the buffer is
                // copied right away.
                // A released CountDownLatch cannot be reset, so each report needs a new one. It is
                // made before the request, so a reply that comes at once counts it down.
                this.reportLatch = new CountDownLatch(1);
                // When no callback takes the request, nothing can count the latch down, so the
                // wait is skipped rather than running out the timeout.
                if (requestOneshotLogcat(null)) {
                    try {
                        // The lines arrive asynchronously, so wait for them or for the timeout.
                        this.reportLatch.await(5L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the report goes on with the lines
                        // gathered so far.
                        AppLogHub.Companion.info("await has terminated");
                    }
                }
                // Copy the collected lines before the buffer is cleared.
                logcat = new ArrayList<>(this.logs);
            } finally {
                // Runs even if collecting fails, so appendLog stops taking strings and the buffer
                // does not carry over into the next report.
                this.collecting.compareAndSet(true, false);
                this.logs.clear();
            }
            // A fresh random UUID is made for every crash, while launch and event reports use a
            // key from the caller. callId is sent as a string, or as null when it is absent.
            ReportJobManager.Companion.getInstance(this.context).enqueueCrashLog(apk, className + ": " + causeMessage, stackTraces, logcat, UuidGenerator.Companion.randomUuid(), callId != null ? callId.toString() : null);
        } else {
            AppLogHub.Companion.warn("apk must not be null at the time");
        }
    }

    /**
     * Sends the caller's type and text as they are, with no owner check, unlike reportLaunch.
     */
    public final void reportEvent(UUID idempotencyKey, String type, String log) {
        Intrinsics.checkNotNullParameter(idempotencyKey, "idempotencyKey");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(log, "log");
        StoredPackages storedPackages = this.packages;
        AppPackage apk = storedPackages != null ? storedPackages.getInstalled() : null;
        if (apk != null) {
            ReportJobManager.Companion.getInstance(this.context).enqueueCustomLog(apk, type, log, idempotencyKey, true);
        } else {
            AppLogHub.Companion.warn("apk must not be null at the time");
        }
    }

    /**
     * Passing null takes the session back to the state with no packages, where reports are skipped
     * and isOwnerMatched returns false.
     */
    public final void setPackages(StoredPackages storedPackages) {
        this.packages = storedPackages;
    }

    /**
     * The installed and the latest package of an app.
     */
    public static final class StoredPackages {
        private final AppPackage installed;
        private final AppPackage latest;
        private final boolean updateAvailable;

        /**
         * Both packages must be non-null. updateAvailable is worked out once here and not updated
         * later.
         */
        public StoredPackages(AppPackage installed, AppPackage latest) {
            Intrinsics.checkNotNullParameter(installed, "installed");
            Intrinsics.checkNotNullParameter(latest, "latest");
            this.installed = installed;
            this.latest = latest;
            // Strictly lower only: revisions 3 and 5 give true, while 5 and 5 or 6 and 5 give
            // false.
            this.updateAvailable = installed.getRevision() < latest.getRevision();
        }

        public final boolean isUpdateAvailable() {
            return this.updateAvailable;
        }

        public final AppPackage getInstalled() {
            return this.installed;
        }

        public final AppPackage getLatest() {
            return this.latest;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof StoredPackages)) {
                return false;
            }
            StoredPackages storedPackages = (StoredPackages) other;
            // updateAvailable is left out because it is derived from these two fields. Equal
            // packages therefore always give equal flags, in line with hashCode.
            if (Intrinsics.areEqual(this.installed, storedPackages.installed) && Intrinsics.areEqual(this.latest, storedPackages.latest)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return (this.installed.hashCode() * 31) + this.latest.hashCode();
        }

        @Override
        public String toString() {
            AppPackage appPackage = this.installed;
            AppPackage appPackage2 = this.latest;
            return "StoredPackages(installed=" + appPackage + ", latest=" + appPackage2 + ")";
        }
    }
}
