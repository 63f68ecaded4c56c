/*
 * Runs a bound service that keeps one ReportSession per client package name in packageContexts and
 * feeds it from three sources: binder calls from SDK processes, in-process local broadcasts built
 * by the static send* helpers, and two content observers that run on a background handler thread.
 * boot creates or reuses a session and attaches the caller's callback, and sendEvent routes logs,
 * custom events, crashes, screen requests and visibility transitions to that session. The package
 * observer re-reads installed and latest package records for every session and pushes init, launch
 * and update events. The media observer maps a new screenshot to the package that was visible when
 * it was taken and starts a capture. A session with no attached callback is removed by
 * removeUnmanagedContext, which most entry points call when they finish; onCreate must wire
 * everything before events arrive, and onDestroy unwires it.
 */
package com.zenvevex.service;

import com.zenvevex.R;
import report.ReportJobManager;
import report.UuidGenerator;

import app.notification.NotificationFactory;

import identity.PackageIdentity;
import identity.PackageIdentityKt;
import identity.BinaryLink;
import identity.InstallLink;

import app.account.AccountManager;
import app.account.UserSession;

import app.analytics.Analytics;
import app.analytics.AnalyticsFacade;

import app.core.DistributionPrefs;

import app.database.provider.ProviderContract;

import app.extensions.CursorExtensionsKt;
import app.extensions.ZenveVexExtensionsKt;

import logging.AppLogHub;

import app.model.AppPackageStore;

import app.preference.CaptureFeaturePreferences;

import app.sdk.report.LifespanCache;
import app.sdk.report.ReportSession;
import app.sdk.report.ReportSession.StoredPackages;
import app.sdk.report.RuntimeSdkConfiguration;

import platform.AndroidVersion;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.PendingIntentCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvevex.activity.CapturePostActivity;
import com.zenvevex.activity.CommentComposeActivity;
import com.zenvevex.activity.CommentListActivity;
import com.zenvevex.activity.DetailActivity;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.zenvevex.api.entity.v1.SdkFeature;
import com.zenvevex.broadcast.AppCrashEventReceiver;
import com.zenvevex.model.Reporter;
import com.zenvevex.service.report.ReportJob;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import kotlin.ExceptionsKt;

public class ZenveVexClientService extends Service {
    /**
     * Started in the constructor so its looper already exists when onCreate builds
     * observerHandler; both content observers deliver onChange on this thread, so
     * refreshAllPackages and findCaptureId run off the main thread.
     */
    private final HandlerThread observerThread;
    private Handler              observerHandler;
    private ContentObserver      packageChangeObserver;
    private ContentObserver      screenshotObserver;
    /**
     * Holds per-package visibility transitions sent through "a.visibility-event";
     * handleCaptureEvent asks it which package was visible at a given elapsed-realtime instant.
     */
    private final LifespanCache  eventTracker;
    /**
     * Handles local broadcasts whose actions match the filter built in onCreate; it is registered
     * there and unregistered in onDestroy.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        // Scans every session linearly and returns the first whose installed package has the given
        // distribution id. It returns null for a null id, for sessions with no installed package,
        // or when nothing matches; if two sessions share an id, map iteration order decides which
        // one is returned.
        @Nullable
        private ReportSession findSessionByDistributionId(@Nullable String distributionId) {
            if (distributionId == null) return null;

            for (ReportSession session : packageContexts.values()) {
                @Nullable
                AppPackage appPackage = session.getAppPackage();
                if (appPackage == null) continue;

                if (distributionId.equals(appPackage.getDistributionId())) {
                    return session;
                }
            }

            return null;
        }

        // A malformed id is logged and turned into null instead of aborting the caller, so
        // handleLogcatRequest may pass a null capture id on to requestOneshotLogcat.
        @Nullable
        private UUID parseCaptureId(@Nullable String captureId) {
            if (captureId == null) return null;

            try {
                return UUID.fromString(captureId);
            } catch (Exception e) {
                AppLogHub.warnWithCause(e, "invalid captureId");
                return null;
            }
        }

        // Expects the three extras that sendCaptureCreated puts; the -1 default marks a missing
        // createdAt, so any negative value is rejected along with null strings. Unlike the other
        // handlers, this one does not prune the session afterwards.
        private void handleCaptureCreated(@NonNull Intent intent) {
            final String packageName = intent.getStringExtra("com.zenvevex.extra.packageName");
            final String url = intent.getStringExtra("com.zenvevex.extra.captureUrl");
            final long createdAt = intent.getLongExtra("com.zenvevex.extra.captureCreatedAt", -1L);

            if (packageName == null || url == null || createdAt < 0) {
                AppLogHub.warn("invalid event received: packageName=%s, url=%s, createdAt=%d", packageName, url, createdAt);
                return;
            }

            final ReportSession context = packageContexts.get(packageName);

            if (context == null) {
                AppLogHub.warn("AppPackageContext not found: packageName=%s", packageName);
                return;
            }

            context.reportCaptureCreated(url, createdAt);
        }

        // Uses the extras that sendDeviceStateRequest puts; a package with no session is logged
        // and ignored.
        private void handleDeviceStateRequest(@NonNull Intent intent) {
            final UUID captureId = UUID.fromString(intent.getStringExtra("com.zenvevex.extra.captureId"));
            final String packageName = intent.getStringExtra("com.zenvevex.extra.packageName");
            final ReportSession context = packageContexts.get(packageName);

            if (context == null || captureId == null) {
                AppLogHub.warn("AppPackageContext not found: packageName=%s", packageName);
                return;
            }

            context.reportDeviceStates(captureId);
        }

        // The init bundle carries distributionUserName, so a changed display name is re-sent to
        // the session whose installed package has that distribution id; the session is then pruned
        // if it has no callbacks.
        private void handleDisplayNameChanged(@NonNull Intent intent) {
            final ReportSession c = findSessionByDistributionId(intent.getStringExtra("distributionId"));
            if (c != null) {
                sendInitEvent(c);
                removeUnmanagedContext(c);
            }
        }

        // Enqueues a target-process-failed job in three cases: no session exists, the session has
        // no installed package, or the installed package's owner name or distribution id differs
        // from the request (TextUtils.equals treats two nulls as equal). If everything matches but
        // the runtime configuration forbids logcat, it enqueues a not-supported job instead.
        // Otherwise it asks for a one-shot logcat and enqueues a failed job only when that request
        // returns false.
        private void handleLogcatRequest(@NonNull Context context, @NonNull Intent intent) {
            final String author = intent.getStringExtra("com.zenvevex.extra.author");
            final String packageName = intent.getStringExtra("com.zenvevex.extra.packageName");
            final String distributionId = intent.getStringExtra("com.zenvevex.extra.distributionId");
            final UUID captureId = parseCaptureId(intent.getStringExtra("com.zenvevex.extra.captureId"));
            final ReportSession c = packageContexts.get(packageName);
            final ReportJob job;

            if (c != null) {
                final AppPackage appPackage = c.getAppPackage();

                if (appPackage != null && appPackage.getAppOwner().getName().equals(author) && TextUtils.equals(appPackage.getDistributionId(), distributionId)) {
                    if (c.getRuntimeSdkConfiguration().getCanUseLogcat()) {
                        if (!c.requestOneshotLogcat(captureId)) {
                            job = Reporter.createTargetProcessFailedJob(author, packageName, distributionId);
                            ReportJobManager.getInstance(context).enqueue(job);
                        }
                    } else {
                        job = Reporter.createLogCatNotSupportedJob(author, packageName, distributionId);
                        ReportJobManager.getInstance(context).enqueue(job);
                    }
                } else {
                    job = Reporter.createTargetProcessFailedJob(author, packageName, distributionId);
                    ReportJobManager.getInstance(context).enqueue(job);
                }

                // Runs for every request that found a session, matched or not, so a session
                // without callbacks does not linger after serving this request.
                removeUnmanagedContext(c);
            } else {
                job = Reporter.createTargetProcessFailedJob(author, packageName, distributionId);
                ReportJobManager.getInstance(context).enqueue(job);
            }
        }

        // Unknown actions and null intents are ignored; every action compared here must also be
        // added to the IntentFilter in onCreate, or it will never be delivered.
        @Override public void onReceive(@NonNull Context context, @Nullable Intent intent) {
            if (intent == null) return;

            final String action = intent.getAction();

            if ("com.zenvevex.action.LogCatRequest".equals(action)) {
                handleLogcatRequest(context, intent);

            } else if ("distributionDisplayNameChanged".equals(action)) {
                handleDisplayNameChanged(intent);

            } else if ("com.zenvevex.action.CaptureCreated".equals(action)) {
                handleCaptureCreated(intent);

            } else if ("com.zenvevex.action.DeviceStateRequest".equals(action)) {
                handleDeviceStateRequest(intent);

            }
        }
    };

    /**
     * Returned by onBind; its methods run on binder threads concurrently with the observer thread,
     * which is why packageContexts is a ConcurrentHashMap and session creation is done under its
     * lock.
     */
    private final IZenveVexSdkService.Stub binder = new IZenveVexSdkService.Stub() {
        // Drops events from callers whose declared package does not match, from packages without a
        // session, and from sessions without stored packages, then branches on type. Any exception
        // other than CancellationException is logged and rethrown to the caller as a
        // RemoteException carrying only its text. The finally block prunes the session even on the
        // early returns.
        @Override public void sendEvent(String packageName, String type, Bundle request) throws RemoteException {
            ReportSession context = null;

            try {
                // isCallingPackage compares the declared packageName against the binder caller, so
                // one app cannot post events under another package's session.
                if (!ZenveVexExtensionsKt.isCallingPackage(this, ZenveVexClientService.this, packageName)) {
                    AppLogHub.warn("caller package is not matched to it declared, ignored.");
                    return;
                }

                context = packageContexts.get(packageName);

                // do not receive any events from a not-managed or removed app
                if (context == null || !context.hasPackages()) {
                    return;
                }

                final StoredPackages storedPackages = context.getPackages();
                final AppPackage appPackage = context.getAppPackage();

                if (storedPackages == null) return;

                if ("sendLogcat".equals(type)) {
                    // The lines are joined with no separator, so any line breaks must already be
                    // inside the elements; a missing "log" list gives an empty string.
                    String sdkLog = "";

                    ArrayList<String> log = request.getStringArrayList("log");
                    if (log != null) {
                        sdkLog = TextUtils.join("", log);
                    }

                    final UUID captureId;
                    // The capture id is honoured only when the session's SDK features include
                    // DeviceCapture; otherwise the log is reported without one.
                    if (context.getSdkFeatures().contains(SdkFeature.DeviceCapture.INSTANCE)) {
                        String stringCaptureId = request.getString("e.capture-id");
                        captureId = stringCaptureId != null ? UUID.fromString(stringCaptureId) : null;
                    } else {
                        captureId = null;
                    }

                    // While the session's collecting flag is set, the text is only appended to the
                    // session and no report is made; otherwise it is reported under a fresh random
                    // id.
                    if (context.getCollecting().get()) {
                        context.appendLog(sdkLog);
                        return;
                    }

                    context.reportLog(UuidGenerator.randomUuid(), sdkLog, captureId);

                } else if ("customLog".equals(type)) {
                    String logType = request.getString("logType");
                    String log = request.getString("log", "");
                    UUID eventId = null;

                    // The first two characters of "e.cid" are dropped before parsing. A string
                    // that is not a UUID after that is ignored, but one shorter than two
                    // characters throws StringIndexOutOfBoundsException, which this catch does not
                    // cover, so it reaches the outer handler and becomes a RemoteException.
                    if (request.containsKey("e.cid")) {
                        String eventIdString = request.getString("e.cid", "");

                        try {
                            eventId = UUID.fromString(eventIdString.substring(2));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }

                    // A missing or unparsable id is replaced by a random one, so every custom
                    // event is reported with some id.
                    if (eventId == null) {
                        eventId = UuidGenerator.randomUuid();
                    }

                    if (request.containsKey("e.bufferedAt")) {
                        // offset-aware epoch datetime when the event is generated
                        long timeOnGenerated = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - request.getLong("e.bufferedAt"));
                    }

                    context.reportEvent(eventId, logType, log);

                } else if ("reportCrash".equals(type)) {
                    String exceptionRootCauseClassName;
                    String exceptionRootCauseMessage;
                    String exceptionStackTraces;

                    // Crashes arrive either as a serialized Throwable under "exception" or as
                    // three pre-flattened strings. If deserializing throws
                    // ReflectiveOperationException, or anything else, the crash is still recorded,
                    // using a fixed placeholder class name and message and an empty stack trace. A
                    // null deserialized value also lands there, because getClass() throws
                    // NullPointerException, which gives the second placeholder.
                    if (request.containsKey("exception")) {
                        try {
                            final Throwable exception;
                            // API 33 added the type-checked getSerializable overload; older
                            // releases need the untyped call and a cast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                exception = request.getSerializable("exception", Throwable.class);
                            } else {
                                exception = (Throwable) request.getSerializable("exception");
                            }
                            exceptionRootCauseClassName = exception.getClass().getName();
                            exceptionRootCauseMessage = exception.getMessage() != null ? exception.getMessage() : "";
                            exceptionStackTraces = ExceptionsKt.stackTraceToString(exception);
                        } catch (Throwable cause) {
                            if (cause instanceof ReflectiveOperationException) {
                                exceptionRootCauseClassName = "com.zenvevex.sdk.CannotAcceptCustomException";
                                exceptionRootCauseMessage = "This sdk is outdated so it's impossible to capture a custom class of your application";
                            } else {
                                exceptionRootCauseClassName = "com.zenvevex.sdk.CannotAcceptCrashCauseException";
                                exceptionRootCauseMessage = "Recording the crash cause failed";
                            }
                            exceptionStackTraces = "";
                        }

                    } else {
                        exceptionRootCauseClassName = request.getString("exceptionRootCauseClassName");
                        exceptionRootCauseMessage = request.getString("exceptionRootCauseMessage");
                        exceptionStackTraces = request.getString("exceptionStackTraces");
                    }

                    // The crash gets an event id and an AppCrashEventReceiver broadcast only on
                    // Android Q or later and only when the crashing package is the one
                    // sessionStore names as the target. Every other crash is reported with a null
                    // id and no broadcast.
                    final String sdkTargetPackageName = sessionStore.getTargetPackageName();

                    if (AndroidVersion.isAndroidQOrLater()
                            && sdkTargetPackageName != null
                            && sdkTargetPackageName.equals(packageName)) {
                        final UUID crashEventId = UUID.randomUUID();
                        context.reportCrash(exceptionRootCauseClassName, exceptionRootCauseMessage, exceptionStackTraces, crashEventId);
                        AppCrashEventReceiver.sendCrashBroadcast(ZenveVexClientService.this, packageName, crashEventId);
                    } else {
                        context.reportCrash(exceptionRootCauseClassName, exceptionRootCauseMessage, exceptionStackTraces, null);
                    }

                } else if ("installUpdate".equals(type)) {
                    // The detail screen opens with installation started only when an update is
                    // available; otherwise this request does nothing.
                    if (storedPackages.isUpdateAvailable()) {
                        startDetailActivity(storedPackages.getLatest(), true);
                    }

                } else if ("openAppDetail".equals(type)) {
                    // Opens details for the installed package, while the comment requests below
                    // use the latest package; the start* helpers return silently on a null
                    // package.
                    startDetailActivity(appPackage, false);

                } else if ("openComments".equals(type)) {
                    startCommentListActivity(storedPackages.getLatest());

                } else if ("composeComment".equals(type)) {
                    startCommentComposeActivity(storedPackages.getLatest(), request.getString("comment"));

                } else if ("a.visibility-event".equals(type)) {
                    // The defaults -1 and 0 mark missing extras, so the transition is recorded
                    // only when both are present and valid. Type 1 is passed as true and any other
                    // non-negative type as false, and the timestamp is read as nanoseconds of
                    // elapsed realtime under the session's package name.
                    int visibilityEventType = request.getInt("e.visibility-event-type", -1);
                    long elapsedRealTime = request.getLong("e.visibility-event-elapsed-real-time");

                    if (elapsedRealTime > 0 && visibilityEventType >= 0) {
                        eventTracker.recordTransition(context.getPackageName(), visibilityEventType == 1, elapsedRealTime, TimeUnit.NANOSECONDS);
                    }
                }

            } catch (CancellationException ignored) {

            } catch (Exception e) {
                // CancellationException above is swallowed without a log or a RemoteException;
                // everything else is surfaced to the SDK caller.
                AppLogHub.error(e, "an exception happened on sendEvent");

                throw new RemoteException(e.toString());

            } finally {

                // context stays null when the caller check fails, so nothing is pruned in that
                // case.
                if (context != null) {
                    removeUnmanagedContext(context);
                }

            }
        }

        // Verifies the caller, loads the installed and latest package records, and builds the
        // runtime configuration from the request. Under the map lock it creates or reuses the
        // session and registers the callback both on the session and in callbacks, with the
        // session as cookie so onCallbackDied can find it. updatePackageState then applies the
        // packages and sends init.
        @Override public void boot(@Nullable IZenveVexSdkServiceCallback callback, String packageName, Bundle request) throws RemoteException {
            ReportSession context = null;
            boolean needsInit = false;

            try {
                if (!ZenveVexExtensionsKt.isCallingPackage(this, ZenveVexClientService.this, packageName)) {
                    AppLogHub.warn("caller package is not matched to it declared, ignored.");
                    return;
                }

                final AppPackage installed = loadInstalledPackage(packageName);
                // storedPackages is null when the package is not installed through this store. A
                // missing latest record makes loadLatestPackage throw NullPointerException, which
                // is caught below and returned as a RemoteException.
                final StoredPackages storedPackages = installed != null ? new StoredPackages(installed, loadLatestPackage(installed)) : null;

                // "isBoot" is trusted only for a brand-new session; a reused session forces it to
                // false below, so boot reports a launch at most once for each session it creates.
                needsInit = request.getBoolean("isBoot", false);

                final RuntimeSdkConfiguration runtimeConfig = RuntimeSdkConfiguration.create(ZenveVexClientService.this, packageName, request);

                // get-then-put on a ConcurrentHashMap is not atomic, so the same lock as
                // removeUnmanagedContext and onCallbackDied keeps two boots from creating two
                // sessions and keeps a new session from being pruned before its callback is
                // attached.
                synchronized (packageContexts) {
                    // create or get context
                    context = packageContexts.get(packageName);

                    if (context == null) {
                        context = new ReportSession(getApplicationContext(), packageName, runtimeConfig, storedPackages);

                        packageContexts.put(packageName, context);
                    } else {
                        needsInit = false;
                    }

                    if (callback != null) {
                        context.addCallback(callback);
                        callbacks.register(callback, context);
                    }
                }

                // Runs outside the lock; it may send init and update events through the session's
                // callbacks.
                updatePackageState(context, storedPackages, needsInit);

            } catch (CancellationException ignored) {

            } catch (Exception e) {
                AppLogHub.error(e, "an exception happened on boot");

                throw new RemoteException(e.toString());

            } finally {

                // With a null callback and no earlier callbacks, the session just created is
                // removed again here, so a callback-less boot leaves no session behind.
                if (context != null) {
                    removeUnmanagedContext(context);
                }

            }
        }
    };

    /**
     * Assigned in onCreate and read by the crash branch of sendEvent to get the target package
     * name.
     */
    private CaptureFeaturePreferences sessionStore;
    /**
     * Each registered callback carries its ReportSession as cookie; when the client process dies,
     * the override detaches the callback from that session and prunes the session if it is left
     * with none.
     */
    private final RemoteCallbackList<IZenveVexSdkServiceCallback> callbacks;
    /**
     * Keyed by client package name, with at most one session per name as long as creation goes
     * through boot's locked get-then-put.
     */
    private final ConcurrentHashMap<String, ReportSession> packageContexts;
    /**
     * Counts a screen event for every permitted media change and an event for every capture that
     * starts.
     */
    private final Analytics jobDispatcher;

    public ZenveVexClientService() {
        callbacks = new RemoteCallbackList<IZenveVexSdkServiceCallback>() {
            @Override
            public void onCallbackDied(final IZenveVexSdkServiceCallback callback, final Object cookie) {
                final ReportSession context = (ReportSession) cookie;
                // Uses the same lock as boot, so a death notice cannot remove a session while boot
                // is attaching a new callback to it.
                synchronized (packageContexts) {
                    context.removeCallback(callback);
                    removeUnmanagedContext(context);
                }
                super.onCallbackDied(callback, cookie);
            }
        };
        packageContexts = new ConcurrentHashMap<>();
        eventTracker = new LifespanCache();
        jobDispatcher = AnalyticsFacade.getAnalytics();
        // The thread is started here, not in onCreate, so getLooper() in onCreate does not have to
        // wait for it to start.
        observerThread = new HandlerThread("dg-content-observer");
        observerThread.start();
    }

    /**
     * Both comment screens need a distribution id and return silently without one;
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service context.
     */
    private void startCommentListActivity(AppPackage appPackage) {
        if ((appPackage == null) || (appPackage.getDistributionId() == null)) return;

        Intent intent = CommentListActivity.createIntent(this, appPackage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    private void startCommentComposeActivity(AppPackage appPackage, String comment) {
        if ((appPackage == null) || (appPackage.getDistributionId() == null)) return;

        Intent intent = new Intent(this, CommentComposeActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("distributionId", appPackage.getDistributionId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Reacts to any change in the package provider by reloading the installed record for every
     * session. Null to null is skipped. Old to null clears the packages. Anything else reloads the
     * latest record as well, and a missing latest record also clears the packages until the next
     * change. The lock is held for the whole pass, so boot cannot add or prune sessions halfway
     * through it.
     */
    private void refreshAllPackages() {
        synchronized (packageContexts) {
            for (String packageName : packageContexts.keySet()) {
                ReportSession context = packageContexts.get(packageName); if (context == null) continue;

                final AppPackage oldInstalled = context.getAppPackage();
                final AppPackage installed = loadInstalledPackage(packageName);

                // case: null -> null (not changed)
                if (oldInstalled == null && installed == null) {
                    continue;
                }

                // case: old(app update is detected) -> new
                // case: old(app update is not detected) -> old
                // case: old -> null (app is removed)
                // case: null -> new
                // ...and then refresh the latest package
                final StoredPackages storedPackages;
                AppPackage latest;

                // case: old -> null (installed app is removed)
                if (oldInstalled != null && installed == null) {
                    // Clearing with isNewInstallation false sends init to callbacks and reports no
                    // launch; sendUpdateEvent is skipped because storedPackages is null.
                    updatePackageState(context, null, false);
                    continue;
                }

                // this must not to be happened because the installed package must not to be null
                try {
                    // installed is non-null by this point; the NullPointerException comes from
                    // requireNonNull in loadLatestPackage when no latest record exists.
                    latest = loadLatestPackage(installed);
                } catch (NullPointerException e) {
                    latest = null;
                }
                if (latest == null) {
                    AppLogHub.warn("A race condition may happen: installed was found but latest is missing");
                    // Next retry will be performed when the package database is updated.
                    updatePackageState(context, null, false);
                    continue;
                }

                storedPackages = new StoredPackages(installed, latest);
                // isNewInstallation is true only for the null-to-installed case, so a launch is
                // reported when the package first appears for a session that already exists, not
                // on an upgrade.
                updatePackageState(context, storedPackages, oldInstalled == null);
            }
        }
    }

    /**
     * Like the other static send* helpers, this builds an explicit local broadcast that only this
     * process's eventReceiver can get; the capture id travels as a string and is parsed on
     * receipt.
     */
    public static void sendDeviceStateRequest(@NonNull Context context, @NonNull String packageName, @NonNull String captureId) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.zenvevex.action.DeviceStateRequest");
        intent.putExtra("com.zenvevex.extra.packageName", packageName);
        intent.putExtra("com.zenvevex.extra.captureId", captureId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends no capture id, so parseCaptureId yields null and the logcat request is not tied to a
     * capture.
     */
    public static void sendLogcatRequest(@NonNull Context context, @NonNull String author, @NonNull String packageName, @Nullable String distributionId, boolean enabled) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.zenvevex.action.LogCatRequest");
        intent.putExtra("com.zenvevex.extra.author", author);
        intent.putExtra("com.zenvevex.extra.packageName", packageName);
        intent.putExtra("com.zenvevex.extra.distributionId", distributionId);
        intent.putExtra("com.zenvevex.extra.enabled", enabled);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same as a capture request with a null capture id.
     */
    public static void sendLogcatRequestForDistribution(@NonNull Context context, @NonNull String author, @NonNull String packageName, @Nullable String distributionId) {
        sendCaptureLogcatRequest(context, author, packageName, distributionId, null);
    }

    public static void sendCaptureLogcatRequest(@NonNull Context context, @NonNull String author, @NonNull String packageName, @Nullable String distributionId, @Nullable String captureId) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.zenvevex.action.LogCatRequest");
        intent.putExtra("com.zenvevex.extra.author", author);
        intent.putExtra("com.zenvevex.extra.packageName", packageName);
        intent.putExtra("com.zenvevex.extra.distributionId", distributionId);
        intent.putExtra("com.zenvevex.extra.captureId", captureId);
        intent.putExtra("com.zenvevex.extra.onetime", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Tapping the notification opens CapturePostActivity with the screenshot URI, capture id and
     * timestamp. The request code is the hash of the capture id and the notification id is the
     * hash of "capture-" plus that id, so separate captures normally get separate notifications.
     * FLAG_UPDATE_CURRENT replaces the extras if two hashes collide.
     */
    private void showCaptureNotification(@NonNull AppPackage appPackage, @NonNull Uri originatingUri, @NonNull String stringCaptureId, long timestamp, @NonNull TimeUnit timestampUnit) {
        final Intent intent = CapturePostActivity.createIntent(this, appPackage, originatingUri, stringCaptureId, timestamp, timestampUnit);
        final String targetPackageName = appPackage.getPackageName();
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        final NotificationCompat.Builder builder = NotificationFactory.createBuilder(this);

        builder.setContentText(getString(R.string.sdk_capture_notification_title));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(getString(R.string.sdk_capture_notification_title));
        style.bigText(getString(R.string.sdk_capture_notification_body, appPackage.getName(), appPackage.getRevision()));
        builder.setStyle(style);
        // The final false asks PendingIntentCompat for an immutable PendingIntent.
        builder.setContentIntent(PendingIntentCompat.getActivity(this, stringCaptureId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT, false));
        builder.setAutoCancel(true);
        builder.setLocalOnly(false);
        builder.setSmallIcon(R.drawable.ic_stat_sdk_capture);

        // Uses the target app's own icon as the large icon at its intrinsic size; if the package
        // cannot be found, the notification is posted without one.
        try {
            final Drawable drawable = getPackageManager().getApplicationIcon(targetPackageName);
            builder.setLargeIcon(DrawableKt.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), null));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationManager.notify(("capture-" + stringCaptureId).hashCode(), builder.build());
    }

    /**
     * A BinaryLink identity opens details by app name and owner, and an InstallLink opens them by
     * distribution id. Any other identity throws RuntimeException, which inside sendEvent becomes
     * a RemoteException.
     */
    private void startDetailActivity(AppPackage appPackage, boolean startInstall) {
        if (appPackage == null) return;

        PackageIdentity identity = PackageIdentityKt.getPackageKey(appPackage);
        Intent intent = new Intent(ZenveVexClientService.this, DetailActivity.class);

        if (identity instanceof BinaryLink) {
            BinaryLink link = (BinaryLink) identity;
            intent.putExtra("appPackageName", link.getBinary().getAppName());
            intent.putExtra("appAuthorId", link.getBinary().getOwnerName());
            intent.putExtra("startInstall", startInstall);

        } else if (identity instanceof InstallLink) {
            InstallLink link = (InstallLink) identity;
            intent.putExtra("appDistributionId", link.getDistribution().getId());
            intent.putExtra("startInstall", startInstall);

        } else {
            throw new RuntimeException("not implemented yet");
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * The packages must be set before sendInitEvent so the init bundle shows the new state. Launch
     * and update are reported only when isOwnerMatched holds, and launch only when the caller says
     * this is a new installation.
     */
    private void updatePackageState(@NonNull ReportSession context, @Nullable StoredPackages storedPackages, boolean isNewInstallation) {
        context.setPackages(storedPackages);
        sendInitEvent(context);

        if (context.isOwnerMatched()) {
            if (isNewInstallation) {
                context.reportLaunch(UuidGenerator.randomUuid());
            }

            if (storedPackages != null && storedPackages.isUpdateAvailable()) {
                sendUpdateEvent(context);
            }
        }
    }

    /**
     * Converts the capture's wall-clock time to elapsed-realtime nanoseconds as now-elapsed minus
     * (now-wall minus taken). For example, a screenshot taken 3,000 ms ago while
     * elapsedRealtimeNanos is 10,000,000,000 maps to 7,000,000,000 ns. It then asks eventTracker
     * which package was visible at that instant. The capture starts only if that package has a
     * session with packages, the session has the DeviceCapture feature, and an account is signed
     * in; otherwise it returns null.
     */
    @Nullable
    private UUID handleCaptureEvent(final Uri uri, final long timetaken, final TimeUnit timeunit) {
        final long timeSupposedToBeTakenInNano = SystemClock.elapsedRealtimeNanos() - TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis() - timeunit.toMillis(timetaken));
        final String packageName = eventTracker.packageAt(timeSupposedToBeTakenInNano, TimeUnit.NANOSECONDS);

        if (packageName == null) {
            return null;
        }

        final ReportSession session = packageContexts.get(packageName);

        if (session == null || !session.hasPackages()) {
            return null;
        }

        if (!session.getSdkFeatures().contains(SdkFeature.DeviceCapture.INSTANCE)) {
            return null;
        }

        if (AccountManager.getInstance(this).getCurrentAccount() == null) {
            return null;
        }

        // Cannot be null here because hasPackages() was checked above.
        @NonNull final AppPackage appPackage = session.getAppPackage();
        @NonNull final UUID captureId = UUID.randomUUID();
        @NonNull final String stringCaptureId = captureId.toString();

        // Logcat and device states are requested under the same new id before the notification is
        // shown, so the post screen and the reports share that capture id.
        session.requestOneshotLogcat(captureId);
        session.reportDeviceStates(captureId);

        showCaptureNotification(appPackage, uri, stringCaptureId, timetaken, timeunit);

        jobDispatcher.trackEvent();

        return captureId;
    }

    /**
     * Sessions with no callback have no one to receive init, so nothing is built for them.
     */
    private void sendInitEvent(ReportSession context) {
        // if there is no callback to receive the event, just return
        if (!context.hasCallbacks()) return;

        context.sendEvent("init", buildInitBundle(context));
    }

    /**
     * Sends serial (the latest revision), version code, version name and author of the latest
     * package. serialMessage is the distribution's release note when the latest package has a
     * distribution and the package's own message otherwise.
     */
    private void sendUpdateEvent(ReportSession context) {
        // if there is no callback to receive the event, just return
        if (!context.hasCallbacks()) return;
        if (!context.hasPackages()) return;

        final StoredPackages storedPackages = context.getPackages();
        if (storedPackages == null) {
            AppLogHub.warn("storedPackages must not be null at the time");
            return;
        }

        final AppPackage latest = storedPackages.getLatest();
        final AppPackage installed = storedPackages.getInstalled();
        final int installedSerial = installed.getRevision();
        final int latestSerial = latest.getRevision();

        Bundle params = new Bundle();
        params.putInt("serial", latest.getRevision());
        params.putInt("versionCode", latest.getVersionCode());
        params.putString("versionName", latest.getVersionName());
        params.putString("author", latest.getAppOwner().getName());

        final Distribution distribution = latest.getDistribution();
        if (distribution != null) {
            params.putString("serialMessage", distribution.getReleaseNote());
        } else {
            params.putString("serialMessage", latest.getMessage());
        }

        context.dispatchEvent("update", params);
    }

    /**
     * Removal is keyed by package name; the check and the removal share the map lock with boot, so
     * a callback being attached cannot race with the removal.
     */
    private void removeUnmanagedContext(@NonNull ReportSession context) {
        // the AppPackageContext is not attached to any SDK session
        synchronized (packageContexts) {
            if (!context.hasCallbacks()) {
                packageContexts.remove(context.getPackageName());
            }
        }
    }

    /**
     * Read permission on this package's provider URI is granted to the client package only for the
     * duration of the query and revoked in finally, even when the lookup throws; the result is
     * null when the store has no installed record.
     */
    @Nullable
    private AppPackage loadInstalledPackage(@NonNull String packageName) {
        Uri uri = new ProviderContract.SpecificInstalledPackage(packageName).toUri();

        this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            AppPackageStore store = new AppPackageStore(this);
            return store.findByPackageName(packageName);
        } finally {
            this.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * The URI covers the owner, package and distribution id for distribution installs, and the
     * owner and package head otherwise; it is granted to the client package only around the query.
     * requireNonNull turns a missing record into NullPointerException, which both callers handle.
     */
    @NonNull
    private AppPackage loadLatestPackage(@NonNull AppPackage installed) {
        Uri uri;
        if (installed.isOnDistribution()) {
            uri = new ProviderContract.AllByAppOwnerNameAndDistributionId(
                    installed.getAppOwner().getName(),
                    installed.getPackageName(),
                    installed.getDistributionId()
            ).toUri();
        } else {
            uri = new ProviderContract.SpecificHead(
                    installed.getAppOwner().getName(),
                    installed.getPackageName()
            ).toUri();
        }

        this.grantUriPermission(installed.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            AppPackageStore store = new AppPackageStore(this);
            return Objects.requireNonNull(store.findPackage(installed.getAppOwner().getName(), installed.getPackageName(), installed.getDistributionId()));
        } finally {
            this.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * This app's own version code, sent in the init bundle; 0 if the package manager cannot find
     * it.
     */
    private int getVersionCode() {
        int version = 0;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);

            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return version;
    }

    /**
     * Q and later add IS_PENDING and DATE_TAKEN; findCaptureId rejects any row whose cursor lacks
     * one of the projected columns.
     */
    private static final String[] projection;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[] {
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.IS_PENDING,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
            };
        } else {
            projection = new String[] {
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
            };
        }
    }

    /**
     * Only PNG and JPEG, matched case-insensitively, count as screenshots; null is never a match.
     */
    private static boolean isImageMimeType(@Nullable String mimeType) {
        return "image/png".equalsIgnoreCase(mimeType) ||
                "image/jpeg".equalsIgnoreCase(mimeType);
    }

    /**
     * isManaged means stored packages exist and isAuthorized means the owner matched.
     * loginUsername is the signed-in user's name, otherwise "#" plus the distribution identity,
     * and null when there is no distribution, the owner does not match or there are no packages.
     */
    @Nullable
    private Bundle buildInitBundle(ReportSession context) {
        final Bundle result = new Bundle();
        final String loginUsername;

        result.putBoolean("isManaged",    context.hasPackages());
        result.putBoolean("isAuthorized", context.isOwnerMatched());
        result.putInt("zenvevexVersionCode", getVersionCode());

        if (context.hasPackages()) {
            final AppPackage appPackage = context.getAppPackage();

            result.putInt("currentRevision", appPackage.getRevision());
            result.putString("currentDistributionId", appPackage.getDistributionId());

            final Distribution distribution = appPackage.getDistribution();

            if (distribution != null) {
                result.putString("currentDistributionTitle", distribution.getTitle());
                result.putString("distributionUserName", DistributionPrefs.getDisplayName(this, distribution.getAccessKey()));
            }

            if (context.isOwnerMatched()) {
                UserSession userSession = AccountManager.getInstance(this).getCurrentAccount();
                // Without a distribution there is no identity to show for a guest.
                loginUsername = (userSession != null) ? userSession.getUser().getUserName() : (distribution != null ? "#" + DistributionPrefs.getIdentity(this, distribution.getAccessKey()) : null);
            } else {
                loginUsername = null;
            }
        } else {
            loginUsername = null;
        }

        result.putString("loginUsername", loginUsername);

        return result;
    }

    /**
     * Reaches handleCaptureCreated, which rejects a negative createdAt.
     */
    public static void sendCaptureCreated(@NonNull Context context, @NonNull String packageName, @NonNull String url, long createdAt) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.zenvevex.action.CaptureCreated");
        intent.putExtra("com.zenvevex.extra.captureUrl", url);
        intent.putExtra("com.zenvevex.extra.captureCreatedAt", createdAt);
        intent.putExtra("com.zenvevex.extra.packageName", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads the first row of the changed media URI and treats it as a screenshot only if every
     * projected column exists, the file path contains "screenshot" in any case, and the MIME type
     * is PNG or JPEG. Locale.US keeps the lowercasing from depending on the device locale. An
     * IllegalStateException from the query is logged and yields null.
     */
    @SuppressWarnings("MagicNumber")
    private UUID findCaptureId(final Uri uri) {
        try (final Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;

            for (String column : projection) {
                //noinspection ConstantConditions
                if (cursor.getColumnIndex(column) < 0) return null;
            }

            final int indexOfData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            final int indexOfMimeType = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
            final int indexOfDateTaken = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);

            final String data = cursor.getString(indexOfData);
            final String mimeType = cursor.getString(indexOfMimeType);

            if (!data.toLowerCase(Locale.US).contains("screenshot")) return null;
            if (!isImageMimeType(mimeType)) return null;

            // DATE_ADDED is stored in seconds, so 1,000 becomes 1,000,000 ms; it is the fallback
            // time whenever DATE_TAKEN is unusable.
            final long timeTakenInMillis = TimeUnit.SECONDS.toMillis(cursor.getLong(indexOfDateTaken));
            final boolean isPending;

            // On Q and later a positive DATE_TAKEN, already in milliseconds, is preferred, and
            // rows still marked pending are skipped. Because nothing is remembered for them, a
            // later change on the same URI examines the row again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Long timeTakenInMillisForQ = CursorExtensionsKt.getLongOrNull(cursor, MediaStore.Images.ImageColumns.DATE_TAKEN);
                final long timeTaken = timeTakenInMillisForQ != null && timeTakenInMillisForQ > 0 ? timeTakenInMillisForQ : timeTakenInMillis;
                
                isPending = CursorExtensionsKt.getBooleanOrDefault(cursor, MediaStore.Images.ImageColumns.IS_PENDING, false);
                if (isPending) {
                    // Pending items are ignored.
                    uri.toString();
                    return null;
                }

                return handleCaptureEvent(uri, timeTaken, TimeUnit.MILLISECONDS);
            }

            return handleCaptureEvent(uri, timeTakenInMillis, TimeUnit.MILLISECONDS);
        } catch (final IllegalStateException e) {
            AppLogHub.warnWithCause(e, "query has failed due to illegal uri: %s", uri.toString());
            return null;
        }
    }

    /**
     * Every bind gets the same stub, so all SDK clients share packageContexts.
     */
    @Nullable @Override
    public IBinder onBind(@NonNull Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The handler must exist before the observers below are built, because both deliver on it.
        observerHandler = new Handler(observerThread.getLooper());

        this.sessionStore = CaptureFeaturePreferences.fromContext(this);

        packageChangeObserver = new ContentObserver(observerHandler) {
            // Self-changes are ignored; any other change under packageUri, descendants included,
            // triggers a full refreshAllPackages pass.
            @Override public void onChange(boolean selfChange, Uri uri) {
                if (selfChange) return;

                refreshAllPackages();
            }
        };

        screenshotObserver = new ContentObserver(observerHandler) {
            // Remembers only URIs that produced a capture; it is touched solely on the observer
            // thread, so a plain HashMap is enough.
            private final Map<Uri, UUID> uuidsByUri = new HashMap<>();

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                final String permission;

                // Reading images needs READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE
                // before; without it the change is dropped before even the analytics call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }

                if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    // Do not work for device-capture functionality.
                    return;
                }

                jobDispatcher.trackScreen();

                // Media changes can repeat for one URI; a URI that already produced a capture is
                // skipped, so one screenshot leads to one capture and one notification.
                if (this.uuidsByUri.containsKey(uri)) {
                    // Skipping due to already reported
                    uri.toString();
                    return;
                }

                UUID uuid = findCaptureId(uri);
                if (uuid != null) {
                    // Found a capture
                    this.uuidsByUri.put(uri, uuid);

                } else {
                    // Skipping due to the media is not a screenshot
                     uri.toString();
                }
            }
        };


        // Both registrations watch descendants because the notified URIs are children of the
        // registered roots.
        final ContentResolver contentResolver = getContentResolver();

        contentResolver.registerContentObserver(
                ProviderContract.packageUri,
                true,
                packageChangeObserver
        );

        contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                screenshotObserver
        );

        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.zenvevex.action.LogCatRequest");
        intentFilter.addAction("distributionDisplayNameChanged");
        intentFilter.addAction("com.zenvevex.action.DeviceStateRequest");
        intentFilter.addAction("com.zenvevex.action.CaptureCreated");

        // Only local broadcasts are received, so these actions cannot come from other apps.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, intentFilter);

        // Sent only after the observers and the receiver are registered.
        sendBroadcast(new Intent("com.zenvevex.action.ServiceStarted"));
    }

    /**
     * Sessions are cleared and the receivers and observers unregistered before callbacks.kill()
     * drops every remote callback. quitSafely lets messages already queued on the observer thread
     * finish instead of discarding them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A ConcurrentHashMap key set tolerates removal during iteration; no session callback is
        // notified here.
        for (String packageName : packageContexts.keySet()) {
            packageContexts.remove(packageName);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);

        final ContentResolver contentResolver = getContentResolver();

        contentResolver.unregisterContentObserver(packageChangeObserver);
        contentResolver.unregisterContentObserver(screenshotObserver);

        callbacks.kill();
        observerThread.quitSafely();
    }

}
