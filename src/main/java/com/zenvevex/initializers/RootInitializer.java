/*
 * Runs the first app-wide startup step through AndroidX Startup, with no dependencies of its own
 * so that other initializers can list it and run after it. initialize cancels a pending
 * ReportService retry, stores the environment and device token settings, logs launch and SDK
 * details, selects an account, and starts low-storage monitoring and notifications.
 */
package com.zenvevex.initializers;

import app.notification.NotificationFactory;

import androidx.startup.Initializer;

import settings.Settings;

import app.core.AndroidVersions;

import kotlin.Unit;


import logging.AppLogHub;

import android.content.Context;
import android.os.Build;

import app.account.AccountManager;
import kotlin.jvm.internal.Intrinsics;
import app.deploy.SdkInstance;
import app.storage.LowStorageMonitor;

import com.zenvevex.service.report.ReportService;

import java.util.Collections;
import java.util.List;

public final class RootInitializer implements Initializer<Unit> {
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means AndroidX Startup can run this with no earlier initializer.
        return Collections.emptyList();
    }

    @Override
    public Unit create(Context context) {
        // All the work lives in initialize, so it can also be called directly with a Context; the
        // Unit result carries no data.
        initialize(context);
        return Unit.INSTANCE;
    }

    public void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogHub.LogNode root = AppLogHub.root;
        root.log("initializing...");

        // Before any other setup step: the report service's old retry alarm goes (retries are ReportProcessWorker's).
        ReportService.Companion.cancelRetry(context);

        final Settings settings = Settings.INSTANCE;
        settings.put("environment", "prod");

        final SdkInstance sdkInstance = SdkInstance.create(context);
        root.log("Launched on " + AndroidVersions.getVersionName(Build.VERSION.SDK_INT));
        root.log("isDebuggable = " + sdkInstance.isStarted() + ", buildType = " + sdkInstance.getBuildType());
        root.log("device-token " + sdkInstance.getInstanceId());
        root.log("package-attributes " + sdkInstance.getPackageData());

        AccountManager.getInstance(context).selectAccount("<legacy>");

        LowStorageMonitor.Companion.initialize(context);

        // Stores the same instance id that was logged as device-token above, under the key
        // device_token.
        settings.put("device_token", SdkInstance.create(context).getInstanceId());

        NotificationFactory.initialize(context);
    }
}
