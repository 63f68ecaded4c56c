/*
 * Once register has stored the scopes, each FragmentActivity created afterwards gets the fragment
 * callbacks, recursively so nested fragments count too, and each callback files its breadcrumb
 * through those scopes; activities created before register get none.
 */
package io.sentry.android.fragment

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.sentry.Breadcrumb
import io.sentry.IScopes
import io.sentry.Integration
import io.sentry.SentryOptions

/**
 * Stand-in for sentry-android-fragment's integration (not served): a breadcrumb for each fragment of each
 * FragmentActivity as it is created, resumed, paused and destroyed. Tracing (the third argument) is not done.
 */
class FragmentLifecycleIntegration(
    private val application: Application,
    private val enableFragmentLifecycleBreadcrumbs: Boolean,
    @Suppress("unused") private val enableAutoFragmentLifecycleTracing: Boolean,
) : Integration, Application.ActivityLifecycleCallbacks {
    private lateinit var scopes: IScopes

    private val callbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) = add(f, "created")
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = add(f, "resumed")
        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = add(f, "paused")
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = add(f, "destroyed")
    }

    override fun register(scopes: IScopes, options: SentryOptions) {
        this.scopes = scopes
        if (enableFragmentLifecycleBreadcrumbs) {
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    private fun add(fragment: Fragment, state: String) = scopes.addBreadcrumb(Breadcrumb().apply {
        type = "navigation"
        category = "ui.fragment.lifecycle"
        setData("state", state)
        setData("screen", fragment.javaClass.simpleName)
    })

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(callbacks, true)
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
