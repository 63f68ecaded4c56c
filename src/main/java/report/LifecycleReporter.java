/*
 * Enqueues application lifecycle reports. Each method builds a report job from the package name,
 * version name, process name and apk revision, then hands it to the ReportJobManager instance
 * obtained for the given context. The three methods differ only in the kind constant passed first
 * and in the last argument. That argument is -1 except in the code report, where it carries the
 * caller's code.
 */
package report;

import android.content.Context;

import com.zenvevex.model.Reporter;
import com.zenvevex.service.report.ReportJob;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class LifecycleReporter {
    public static final Object enqueueStartReport(Context context,String packageName,String versionName,String processName,int apkRevision) {
        ReportJob job = Reporter.createApplicationLifecycleReportJob(1, packageName, versionName, processName, apkRevision, -1);

        // Throws if the factory returned null, before anything is enqueued.
        Intrinsics.checkNotNullExpressionValue(job, "createLifecycleReportJob(...)");

        ReportJobManager.Companion.getInstance(context).enqueue(job);

        return Unit.INSTANCE;
    }

    public static final Object enqueueCodeReport(Context context,String packageName,String versionName,String processName,int apkRevision,int code) {
        ReportJob job = Reporter.createApplicationLifecycleReportJob(3, packageName, versionName, processName, apkRevision, code);

        Intrinsics.checkNotNullExpressionValue(job, "createLifecycleReportJob(...)");

        ReportJobManager.Companion.getInstance(context).enqueue(job);

        return Unit.INSTANCE;
    }

    public static final Object enqueueStopReport(Context context,String packageName,String versionName,String processName,int apkRevision) {
        ReportJob job = Reporter.createApplicationLifecycleReportJob(2, packageName, versionName, processName, apkRevision, -1);

        Intrinsics.checkNotNullExpressionValue(job, "createLifecycleReportJob(...)");

        ReportJobManager.Companion.getInstance(context).enqueue(job);

        return Unit.INSTANCE;
    }
}
