package com.zenvevex.initializers;

import app.notification.NotificationFactory;

import startup.Initializer;

import settings.Settings;

import app.core.AndroidVersions;

import lang.Unit;

import collections.CollectionUtils;

import logging.AppLogHub;

import android.content.Context;
import android.os.Build;

import app.account.AccountManager;
import app.collections.Intrinsics;
import app.deploy.SdkInstance;
import app.storage.LowStorageMonitor;

import com.zenvevex.service.report.ReportService;

import java.util.List;

/**
 * This has no dependencies, so the startup library can run it first. WorkManagerInitializer
 * depends on it.
 */
public final class RootInitializer implements Initializer<Unit> {
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return CollectionUtils.emptyList();
    }

    /**
     * create only delegates to initialize and returns Unit, because this initializer produces no
     * object.
     */
    @Override
    public Unit create(Context context) {
        initialize(context);
        return Unit.INSTANCE;
    }

    public void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogHub.LogNode root = AppLogHub.root;
        root.log("initializing...");

        // The report service starts before any other setup step runs.
        ReportService.Companion.start(context);

        final Settings settings = Settings.INSTANCE;
        settings.put("environment", "prod");

        final SdkInstance sdkInstance = SdkInstance.factory.create(context);
        root.log("Launched on " + AndroidVersions.nameOf(Build.VERSION.SDK_INT));
        root.log("isDebuggable = " + sdkInstance.isStarted() + ", buildType = " + sdkInstance.getBuildType());
        root.log("device-token " + sdkInstance.getInstanceId());
        root.log("package-attributes " + sdkInstance.getPackageData().describe());

        AccountManager.getInstance(context).selectAccount("<legacy>");

        LowStorageMonitor.registrar.register(context);

        settings.put("device_token", SdkInstance.factory.create(context).getInstanceId());

        NotificationFactory.initialize(context);
    }
}
