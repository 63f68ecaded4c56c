package com.zenvevex.initializers;

import startup.Initializer;

import collections.CollectionUtils;

import workmanager.WorkManager;

import android.content.Context;

import androidx.work.Configuration;

import app.collections.Intrinsics;

import com.zenvevex.worker.WorkManagerWorkerFactory;

import logging.AppLogHub;

import java.util.List;

/**
 * Returns the WorkManager built with WorkManagerWorkerFactory, so workers are created by that
 * factory.
 */
public final class WorkManagerInitializer implements Initializer<WorkManager> {
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // RootInitializer must finish before this one runs.
        return CollectionUtils.listOf(RootInitializer.class);
    }

    @Override
    public WorkManager create(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogHub.root.log("initializing...");
        Configuration.Builder builder = new Configuration.Builder();
        builder.setWorkerFactory(new WorkManagerWorkerFactory());
        builder.u(6);
        Configuration config = builder.build();

        WorkManager.Companion companion = WorkManager.Companion;
        // initialize must run before any getInstance call below; those calls return the instance
        // configured here.
        companion.initialize(context, config);
        companion.getInstance(context).a("sync-package");
        companion.getInstance(context).a("report-process");
        return companion.getInstance(context);
    }
}
