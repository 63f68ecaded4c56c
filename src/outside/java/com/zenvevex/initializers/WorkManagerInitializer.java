package com.zenvevex.initializers;

import androidx.startup.Initializer;

import androidx.work.WorkManager;

import android.content.Context;

import androidx.work.Configuration;

import kotlin.jvm.internal.Intrinsics;

import com.zenvevex.worker.WorkManagerWorkerFactory;

import logging.AppLogHub;

import java.util.Collections;
import java.util.List;

/**
 * Returns the WorkManager built with WorkManagerWorkerFactory, so workers are created by that
 * factory.
 */
public final class WorkManagerInitializer implements Initializer<WorkManager> {
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // RootInitializer must finish before this one runs.
        return Collections.singletonList(RootInitializer.class);
    }

    @Override
    public WorkManager create(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogHub.root.log("initializing...");
        Configuration.Builder builder = new Configuration.Builder();
        builder.setWorkerFactory(new WorkManagerWorkerFactory());
        builder.setMinimumLoggingLevel(6);
        Configuration config = builder.build();

        // initialize must run before any getInstance call below; those calls return the instance
        // configured here.
        WorkManager.initialize(context, config);
        WorkManager.getInstance(context).cancelUniqueWork("sync-package");
        WorkManager.getInstance(context).cancelUniqueWork("report-process");
        return WorkManager.getInstance(context);
    }
}
