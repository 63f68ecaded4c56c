/*
 * Turns app events into ReportJob objects and sends them to the server through AppListApi. Static
 * factories pick a worker class, fill the job's argument map under fixed keys and sometimes set an
 * idempotency key. Each nested worker's callApi later reads those same keys back, so a key renamed
 * on one side must be renamed on the other. When a job has an idempotency key, the workers also
 * use it to look up content held by ReportFileController. Reporter itself keeps no state; all data
 * travels inside the job.
 */
package com.zenvevex.model;

import http.auth.RequestContext;

import report.ReportFileController;
import report.UuidGenerator;

import app.core.RetrofitInterop;

import app.terms.AppListApi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.ResultMessage;
import com.zenvevex.api.entity.v1.ApiResponse;
import com.zenvevex.service.report.AbstractReportApiWorker;
import com.zenvevex.service.report.ReportJob;

import kotlin.jvm.functions.Function1;

import java.util.UUID;

import errors.WorkerException;

/**
 * Stateless reporter for reporting app contents to the cloud
 */
public final class Reporter {

    /**
     * Builds a job for ApplicationReportWorker; the test argument is stored under "type". The UUID
     * map becomes the idempotency key and may be null. With null, the worker skips every
     * ReportFileController read, so the e.HLB flag then has no effect.
     */
    public static ReportJob createApplicationReportJob(AppPackage appPackage, String test, String summary, boolean hockeyAppExists, String checkIdentifier, @Nullable UUID map) {
        ReportJob job = new ReportJob(ApplicationReportWorker.class);
        job.setIdempotencyKey(map);

        // Dereferences getAppOwner(), so both appPackage and its owner must be non-null.
        job.putArgument("user", appPackage.getAppOwner().getName());
        job.putArgument("packageName", appPackage.getPackageName());
        job.putArgument("distributionId", appPackage.getDistributionId());
        job.putArgument("revision", appPackage.getRevision());
        job.putArgument("type", test);
        job.putArgument("summary", summary);
        job.putArgument("e.HLB", hockeyAppExists);
        job.putArgument("e.CI", checkIdentifier);

        return job;
    }

    /**
     * Builds a job for ApplicationLifecycleReportWorker, where eventType picks the endpoint: 1
     * install, 2 removal, 3 update, and any other value posts nothing.
     */
    public static ReportJob createApplicationLifecycleReportJob(int eventType, String packageName, String user, String distributionId, int revision, int revisionFrom) {
        ReportJob job = new ReportJob(ApplicationLifecycleReportWorker.class);

        job.putArgument("type", eventType);
        job.putArgument("packageName", packageName);
        job.putArgument("user", user);
        job.putArgument("distributionId", distributionId);
        job.putArgument("revision", revision);

        // Stored only when positive: revisionFrom 4 adds the key, while 0 or -1 leaves it out.
        // Only event type 3 reads it back.
        if (revisionFrom > 0) {
            job.putArgument("revisionFrom", revisionFrom);
        }

        return job;
    }

    /**
     * Both canned-message factories use a fresh random UUID as the idempotency key, so each call
     * yields a job with its own key.
     */
    public static ReportJob createLogCatNotSupportedJob(String user, String packageName, String distributionId) {
        return createLogCatJobWithMessage(user, packageName, distributionId, UuidGenerator.randomUuid(), "LogCat is not supported on this app. SDK isn't installed yet?");
    }

    public static ReportJob createTargetProcessFailedJob(String user, String packageName, String distributionId) {
        return createLogCatJobWithMessage(user, packageName, distributionId, UuidGenerator.randomUuid(), "Target process is not working.");
    }

    /**
     * Shared by the message-only factories; the null captureId leaves the "captureId" argument
     * out.
     */
    private static ReportJob createLogCatJobWithMessage(String user, String packageName, String distributionId, UUID uuid, String message) {
        return createLogCatJobWithCapture(user, packageName, distributionId, uuid, message, null);
    }

    /**
     * Builds a job for LogCatReportWorker. The text under "e.LF" becomes the worker's fallback
     * when no stored content is found for the idempotency key.
     */
    private static ReportJob createLogCatJobWithCapture(String user, String packageName, String distributionId, UUID uuid, String message, UUID captureId) {
        ReportJob job = new ReportJob(LogCatReportWorker.class);
        job.setIdempotencyKey(uuid);
        job.putArgument("user", user);
        job.putArgument("packageName", packageName);
        job.putArgument("distributionId", distributionId);
        job.putArgument("e.LF", message);

        if (captureId != null) {
            job.putArgument("captureId", captureId.toString());
        }

        return job;
    }

    /**
     * Unlike the canned-message factories, here the caller supplies both the idempotency key and
     * the captureId.
     */
    public static ReportJob createLogCatCaptureJob(String user, String packageName, String distributionId, UUID uuid, UUID captureId) {
        return createLogCatJobWithCapture(user, packageName, distributionId, uuid, "Something went wrong. Relaybox couldn't retrieve Logcat.", captureId);
    }

    /**
     * Posts an application report. With an idempotency key, the report log always comes from
     * readKeyContent. The attached log comes from readSingletonBundle only when the key exists and
     * e.HLB is true.
     */
    public static class ApplicationReportWorker extends AbstractReportApiWorker<AppListApi> {

        public ApplicationReportWorker(Context context, @NonNull ReportJob job) {
            super(context, job, AppListApi.class);
        }

        @Override
        public ApiResponse<?> callApi(AppListApi appListApi) throws WorkerException {
            RequestContext requestContext = new RequestContext("<legacy>");

            String user = (String) getRequired("user");
            String packageName = (String) getRequired("packageName");
            // Optional; it selects the endpoint below. When present the report is posted by
            // distribution, and when absent by user and package name.
            String distributionId = (String) getOptional("distributionId");

            int revision = getIntValue("revision");
            String summary = (String) getRequired("summary");
            String testType = (String) getRequired("type");

            @Nullable UUID map = getIdempotencyKey();
            String manualLogCat = (String) getOptional("log");
            String checkIdentifier = (String) getOptional("e.CI");

            // Example: key set and e.HLB false gives enableHockeyApp false but
            // hasIdempotencyReport true. The report log is then read from storage, while the
            // attached log stays the "logCat" argument.
            boolean enableHockeyApp = null != map && getBoolean("e.HLB", false);

            boolean hasIdempotencyReport = null != map;

            ReportFileController controller = ReportFileController.getInstance(getContext());
            String base64LogCat = (String) getOptional("logCat");

            String retrievedLogCat = base64LogCat;
            if (enableHockeyApp) {
                retrievedLogCat = controller.readSingletonBundle(map);
            }

            // Without a key the report log is the optional "log" argument; with a key, the stored
            // content replaces it even when "log" was set.
            String reportLog = manualLogCat;
            if (hasIdempotencyReport) {
                reportLog = controller.readKeyContent(map);
            }
            // A null from either source is replaced by a fixed text, so the post always carries a
            // non-null report log.
            if (reportLog == null) reportLog = "Sorry, Relaybox couldn't save this log";

            ApiResponse<?> response;
            // Each branch catches only OutOfMemoryError, whether raised while building or running
            // the call, and posts once more with the attached log set to null. Any other error, or
            // a second OutOfMemoryError from the retry, propagates.
            if (distributionId != null) {
                try {
                    response = RetrofitInterop.executeOrThrow(
                            appListApi.postApplicationReportByDistribution(distributionId, testType, summary, reportLog, revision, retrievedLogCat, null, requestContext)
                    );
                } catch (OutOfMemoryError e) {
                    // retry by package without the attached logcat
                    retrievedLogCat = null;
                    response = RetrofitInterop.executeOrThrow(
                            appListApi.postApplicationReportByPackage(user, packageName, testType, summary, reportLog, revision, retrievedLogCat, checkIdentifier, requestContext)
                    );
                }

            } else {
                try {
                    response = RetrofitInterop.executeOrThrow(
                            appListApi.postApplicationReportByPackage(user, packageName, testType, summary, reportLog, revision, retrievedLogCat, checkIdentifier, requestContext)
                    );
                } catch (OutOfMemoryError e) {
                    // retry without the attached logcat
                    retrievedLogCat = null;
                    response = RetrofitInterop.executeOrThrow(
                            appListApi.postApplicationReportByPackage(user, packageName, testType, summary, reportLog, revision, retrievedLogCat, checkIdentifier, requestContext)
                    );
                }
            }

            // These calls run only after a post returned normally, since an exception above skips
            // them. Their conditions mirror the reads, so only keys that were actually read are
            // passed on.
            if (enableHockeyApp) ReportFileController.getInstance(getContext()).isBundleUnused(map);
            if (hasIdempotencyReport) controller.isKeyUnused(map);

            return response;
        }
    }

    /**
     * Posts an install, removal or update event: by distribution when distributionId is present,
     * otherwise by user and package. user and packageName are optional here, so the package
     * endpoints may receive null.
     */
    public static class ApplicationLifecycleReportWorker extends AbstractReportApiWorker<AppListApi> {

        public ApplicationLifecycleReportWorker(Context context, @NonNull ReportJob job) {
            super(context, job, AppListApi.class);
        }

        @Override
        public ApiResponse<?> callApi(AppListApi appListApi) throws WorkerException {
            String user = (String) getOptional("user");
            String packageName = (String) getOptional("packageName");

            String distributionId = (String) getOptional("distributionId");

            int revision = getIntValue("revision");

            RequestContext requestContext = new RequestContext("<legacy>");

            // Case 3 is the only one that reads "revisionFrom", which the factory stores only when
            // positive. Unknown types return a null response without making any call.
            switch (getIntValue("type")) {
                case 1:
                    if (distributionId == null) {
                        return RetrofitInterop.executeOrThrow(appListApi.postInstallByPackage(user, packageName, revision, requestContext));
                    } else {
                        return RetrofitInterop.executeOrThrow(appListApi.postInstallByDistribution(distributionId, revision, requestContext));
                    }
                case 2:
                    if (distributionId == null) {
                        return RetrofitInterop.executeOrThrow(appListApi.postRemovalByPackage(user, packageName, revision, requestContext));
                    } else {
                        return RetrofitInterop.executeOrThrow(appListApi.postRemovalByDistribution(distributionId, revision, requestContext));
                    }
                case 3:
                    int updateFrom = getIntValue("revisionFrom");
                    if (distributionId == null) {
                        return RetrofitInterop.executeOrThrow(appListApi.postUpdateByPackage(user, packageName, updateFrom, revision, requestContext));
                    } else {
                        return RetrofitInterop.executeOrThrow(appListApi.postUpdateByDistribution(distributionId, updateFrom, revision, requestContext));
                    }
                default:
                    return null;
            }
        }

    }

    /**
     * Posts a log capture. The text comes from resolveLog and the capture id from the optional
     * "captureId" argument. Status codes go to the handler from createGoneResponseHandler.
     */
    public static class LogCatReportWorker extends AbstractReportApiWorker<AppListApi> {

        public LogCatReportWorker(Context context, @NonNull ReportJob job) {
            super(context, job, AppListApi.class);
        }

        /**
         * Resolution order: start with deprecatedDefault; when captureId is non-null, replace it
         * with the stored bundle even if that is null; a final null falls back to orDefault.
         * Example: id set, bundle missing and deprecatedDefault "x" gives orDefault, not "x".
         */
        @Nullable
        private String resolveLog(@NonNull Context context, @Nullable UUID captureId, @Nullable String orDefault, @Nullable String deprecatedDefault) {
            String result = deprecatedDefault;

            if (null != captureId) {
                ReportFileController controller = ReportFileController.getInstance(context);
                result = controller.readSingletonBundle(captureId);
            }

            if (null == result) result = orDefault;

            return result;
        }

        /**
         * Builds the status handler passed to executeWithHandler. It returns null for every status
         * except 410. For 410 it yields an ApiResponse holding ResultMessage "gone", first sending
         * a package-local LogCatRequest broadcast with enabled false when log is non-empty.
         */
        @NonNull
        private Function1<Integer, ApiResponse<ResultMessage>> createGoneResponseHandler(@NonNull final Context context, @NonNull final String user, @NonNull final String packageName, @Nullable final String distributionId, @Nullable final String log) {
            return new Function1<Integer, ApiResponse<ResultMessage>>() {
                @Override
                public ApiResponse<ResultMessage> invoke(Integer statusCode) {
                    // only 410 Gone is handled here
                    if (410 != statusCode.intValue()) return null;

                    if (!TextUtils.isEmpty(log)) {
                        // What ZenveVexClientService.sendLogcatRequest(context, user, packageName, distributionId, false)
                        // sends; that service is not in the build yet (it opens screens still outside).
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.zenvevex.action.LogCatRequest")
                                .setPackage(context.getPackageName())
                                .putExtra("com.zenvevex.extra.author", user)
                                .putExtra("com.zenvevex.extra.packageName", packageName)
                                .putExtra("com.zenvevex.extra.distributionId", distributionId)
                                .putExtra("com.zenvevex.extra.enabled", false));
                    }

                    return new ApiResponse<>(new ResultMessage("gone"));
                }
            };
        }

        @Override
        public ApiResponse<?> callApi(AppListApi appListApi) throws WorkerException {
            RequestContext requestContext = new RequestContext("<legacy>");

            String user = (String) getRequired("user");
            String packageName = (String) getRequired("packageName");
            String distributionId = (String) getOptional("distributionId");

            // The idempotency key, not the "captureId" argument, is the id resolveLog uses to look
            // up stored content.
            @Nullable UUID map = getIdempotencyKey();
            // Falls back to a fixed message when "e.LF" is absent; this value is the last resort
            // in resolveLog.
            String manualLogCat = getOrDefault("e.LF", "Something went wrong. Relaybox couldn't retrieve Logcat.");
            String legacyLogCat = (String) getOptional("log");

            String log = resolveLog(getContext(), map, manualLogCat, legacyLogCat);

            String grantedCaptureId = (String) getOptional("captureId");

            ApiResponse<?> response;
            if (distributionId != null) {
                response = RetrofitInterop.executeWithHandler(
                        appListApi.postLogCatByDistribution(distributionId, log, grantedCaptureId, requestContext),
                        createGoneResponseHandler(getContext(), user, packageName, distributionId, null)
                );

                // Runs only after executeWithHandler returned, and only when a key exists to pass
                // on.
                if (map != null) {
                    ReportFileController controller = ReportFileController.getInstance(getContext());
                    controller.isBundleUnused(map);
                }
            } else {
                response = RetrofitInterop.executeWithHandler(
                        appListApi.postLogCatByPackage(user, packageName, log, grantedCaptureId, requestContext),
                        createGoneResponseHandler(getContext(), user, packageName, null, null)
                );

                if (map != null) {
                    ReportFileController controller = ReportFileController.getInstance(getContext());
                    controller.isBundleUnused(map);
                }
            }

            return response;
        }
    }
}
