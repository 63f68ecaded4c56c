/*
 * Sets up Sentry at app startup through androidx.startup and, when Firebase is enabled, sets up
 * Crashlytics too. The dependencies ensure it runs after RootInitializer and FirebaseInitializer.
 * Sentry drops events below error level and adds the same custom keys that Crashlytics gets, and
 * both build those keys with buildCustomKeys.
 */
package com.zenvevex.initializers

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.e_2
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import device.DeviceTokenProvider
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.fragment.FragmentLifecycleIntegration

@Suppress("unused")
class CrashReportInitializer : Initializer<Unit> {
    /**
     * FirebaseInitializer has to run first because create reads FirebaseInitializer.enabled.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        RootInitializer::class.java,
        FirebaseInitializer::class.java,
    )

    override fun create(context: Context) {
        SentryAndroid.init(context) { options ->
            options.isEnableUncaughtExceptionHandler = true
            // ANR reporting is turned off for both release and debug builds.
            options.isAnrEnabled = false
            options.isAnrReportInDebug = false
            options.isEnableActivityLifecycleBreadcrumbs = true
            options.isAttachStacktrace = true
            options.environment = "prod"
            options.release = "1.14.1"
            options.setBeforeSend { event, _ ->
                // drop everything up to and including warnings
                if ((event.level ?: SentryLevel.ERROR) <= SentryLevel.WARNING) {
                    return@setBeforeSend null
                }

                // The keys are rebuilt for every event, so their values reflect the moment the
                // event is sent.
                buildCustomKeys(context).forEach { (k, v) ->
                    event.setExtra(k, v)
                }

                event
            }
            // The context must be the Application, because any other Context fails this cast.
            options.addIntegration(FragmentLifecycleIntegration(context as Application, true, true))
        }

        if (FirebaseInitializer.enabled) {
            Firebase.crashlytics.setCustomKeys {
                // Crashlytics gets the environment as a key, whereas Sentry gets it through
                // options.environment.
                key("environment", "prod")

                // Unlike the Sentry path, these keys are computed only once, at startup.
                val customKeys = buildCustomKeys(context)
                customKeys.forEach { (k, v) ->
                    key(k, v)
                }
            }
        }
    }

    /**
     * All values are strings, so the two flags become "true" or "false"; gms_available is "true"
     * only when the call returns ConnectionResult.SUCCESS.
     */
    private fun buildCustomKeys(context: Context): Map<String, String> {
        return mapOf(
            "gms_available" to (e_2.m().g(context) == ConnectionResult.SUCCESS).toString(),
            "firebase_available" to FirebaseInitializer.enabled.toString(),
            "device_token" to DeviceTokenProvider.getInstance(context).token,
        )
    }
}
