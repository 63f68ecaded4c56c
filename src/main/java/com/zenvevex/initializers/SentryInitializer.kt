/*
 * App Startup initializer, run after RootInitializer and FirebaseInitializer, that starts Sentry.
 * It turns uncaught-exception capture on and ANR reporting off, and attaches activity breadcrumbs
 * and stack traces. It sets a fixed environment and release, installs a SentryBeforeSend hook and
 * fragment lifecycle tracking, and finally tags the scope as mobile.
 */
package com.zenvevex.initializers

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import logging.AppLogHub
import app.report.SentryBeforeSend
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.fragment.FragmentLifecycleIntegration
import io.sentry.Sentry

class SentryInitializer : Initializer<Unit> {

    override fun dependencies(): List<Class<out Initializer<*>?>> = listOf(
        RootInitializer::class.java,
        FirebaseInitializer::class.java,
    )

    override fun create(context: Context) {
        initializeSentry(context)
    }

    fun initializeSentry(context: Context) {
        AppLogHub.log("initializing...")

        SentryAndroid.init(context) { options: SentryAndroidOptions ->
            options.apply {
                isEnableUncaughtExceptionHandler = true
                // ANR reports stay off in both debug and release builds.
                isAnrEnabled = false
                isAnrReportInDebug = false
                isEnableActivityLifecycleBreadcrumbs = true
                isAttachStacktrace = true
                environment = "prod"
                release = "1.24.0-self-host"
                beforeSend = SentryBeforeSend()

                addIntegration(
                    FragmentLifecycleIntegration(
                        context as Application,
                        true,
                        true
                    ),
                )
            }
        }

        // Runs after init, so the tag is set on the scope Sentry has just set up.
        Sentry.configureScope { scope ->
            scope.setTag("formfactor", "mobile")
        }
    }
}
