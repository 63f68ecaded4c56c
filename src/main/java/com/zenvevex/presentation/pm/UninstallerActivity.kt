/*
 * Runs the uninstall of one package through PackageInstaller and reports the outcome to the
 * caller. createIntent puts the launch extras in place, and the view model is built from those
 * extras. The first onCreate calls startUninstall, which checks canUninstall, abandons a leftover
 * inactive session, registers resultReceiver for com.zenvevex.UNINSTALLER_RESULT broadcasts,
 * resets the view model and starts the uninstall with a PendingIntent aimed at
 * PackageUninstallerReceiver. The receiver moves the view model's state, which is collected while
 * resumed to finish with RESULT_CANCELED or RESULT_OK. Each resume while idle starts a timeout
 * that aborts if no result arrives.
 */
package com.zenvevex.presentation.pm

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.core.applyPaddingInsets
import app.core.enableEdgeToEdge
import logging.AppLogHub
import app.model.AppPackageStore
import com.zenvevex.R
import com.zenvevex.presentation.pm.UninstallerScreenScope.UninstallerScreenState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * The activity offers you UI to perform uninstallation.
 * Basically you need only the author name and package name of target application and launch this activity.
 */
class UninstallerActivity : AppCompatActivity() {
    /**
     * The timeout job from onResume; a new one replaces it on each resume while the view model is
     * idle.
     */
    private var job: Job? = null
    /**
     * Created lazily from the launch extras, so nothing is built when onCreate returns early for a
     * missing package name.
     */
    private val viewModel by viewModels<UninstallerScreenScope> { createViewModelFactory() }
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast carries the package name under the same key as INTENT_PACKAGE_NAME;
            // results for any other package leave the state untouched.
            if (intent.getStringExtra("e.PN") != viewModel.packageName) {
                // It doesn't seem to be the result for this session
                return
            }

            // A true flag calls uninstall(); a false or missing flag aborts with the extra's
            // message, or with the system-app protection message when that extra is absent.
            if (intent.getBooleanExtra("e.R", false)) {
                viewModel.uninstall()
            } else {
                @StringRes val messageResId = intent.getIntExtra("e.MRI", R.string.dg_uninstaller_some_system_app_protects)
                viewModel.abort(messageResId)
            }
        }
    }

    /*
     * Activity Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Finishes at once with no transition animation (overridePendingTransition(0, 0)), before
        // the view model or the receiver exists.
        if (!intent.hasExtra(INTENT_PACKAGE_NAME)) {
            AppLogHub.i("required params are null")
            finish()
            overridePendingTransition(0, 0)
            return
        }

        setContentView(R.layout.activity_uninstaller)
        findViewById<View>(android.R.id.content)?.applyPaddingInsets()

        // The empty callback consumes every back press, so the user cannot leave while the result
        // is still pending.
        onBackPressedDispatcher.addCallback(this@UninstallerActivity) {
            // Ignore back presses
        }

        lifecycleScope.launch {
            // Collection stops on pause and restarts with the current value on resume, so a
            // terminal state reached while paused is handled on the next resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    AppLogHub.i(state.toString())

                    // Aborted shows its message and cancels the result; Finished returns RESULT_OK
                    // with hasLeftDistribution under RESULT_LEAVING_DISTRIBUTION; the other states
                    // wait.
                    if (state is UninstallerScreenState.Aborted) {
                        Toast.makeText(
                            this@UninstallerActivity,
                            state.messageResId,
                            Toast.LENGTH_SHORT
                        ).show()

                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } else if (state is UninstallerScreenState.Finished) {
                        val result = Intent().apply {
                            putExtra(RESULT_LEAVING_DISTRIBUTION, state.hasLeftDistribution)
                        }

                        setResult(Activity.RESULT_OK, result)
                        finish()
                    } else if (
                        state is UninstallerScreenState.Initial ||
                        state is UninstallerScreenState.Idle ||
                        state is UninstallerScreenState.Leaving
                    ) {
                        // NOP
                    }
                }
            }
        }

        // Runs only on the first onCreate; recreation after a configuration change re-registers the
        // receiver and keeps waiting for the pending result.
        if (savedInstanceState == null) {
            AppLogHub.i("don't need to do anything for now")
            startUninstall()
        } else {
            // Uses the same action and the not-exported flag as in startUninstall.
            ContextCompat.registerReceiver(
                this@UninstallerActivity,
                resultReceiver,
                IntentFilter("com.zenvevex.UNINSTALLER_RESULT"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        lifecycleScope.launch { job?.cancel() }

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example after canUninstall failed and leave() returned early.
        try {
            unregisterReceiver(resultReceiver)
        } catch (e: IllegalArgumentException) {
            // NOP
        }
    }

    override fun onResume() {
        super.onResume()

        // After three seconds, the abort happens only if the view model is still idle and
        // isInstalled() returns true.
        if (viewModel.isIdle()) {
            // abort if no result has arrived within the timeout; an earlier resume's timer is dropped first
            job?.cancel()
            job = lifecycleScope.launch {
                delay(resultTimeoutSeconds)
                if (viewModel.isIdle() && viewModel.isInstalled()) {
                    viewModel.abort(R.string.dg_uninstaller_result_timeout)
                }
            }
        }
    }

    /*
     * Uninstall
     */

    private fun startUninstall() {
        val store = AppPackageStore.getInstance(applicationContext)
        // ap may be null when the store has no entry for this author, package name and
        // distribution id.
        val ap = store.findPackage(
            viewModel.author,
            viewModel.packageName,
            viewModel.distributionId
        )

        store.refreshFromPackageManager(ap)

        // When this is false, the view model leaves without a receiver registered or an uninstall
        // started.
        if (!canUninstall(
                ap?.installedPackageInfo != null,
                viewModel.hasDistribution,
                ap?.isInstalled ?: false
            )
        ) {
            viewModel.leave()
            return
        }

        // Abandon a leftover inactive session of the target package
        val packageInstaller = applicationContext.packageManager.packageInstaller
        // Only the first matching inactive session is abandoned; a RuntimeException is logged and
        // the uninstall still goes ahead.
        val session = packageInstaller.mySessions.firstOrNull {
            it.appPackageName == viewModel.packageName && !it.isActive
        }

        if (session != null) {
            try {
                packageInstaller.openSession(session.sessionId).abandon()
            } catch (e: RuntimeException) {
                AppLogHub.e(e, "Cannot access existing session(sessionId=${session.sessionId}): ${e.message}")
            }
        }

        // Registered before the uninstall request, so a result cannot arrive while no receiver is
        // listening.
        ContextCompat.registerReceiver(
            this@UninstallerActivity,
            resultReceiver,
            IntentFilter("com.zenvevex.UNINSTALLER_RESULT"),
            ContextCompat.RECEIVER_NOT_EXPORTED // never received any messages from other apps
        )

        // ready for uninstall
        viewModel.reset()

        // An explicit intent, so the status broadcast goes only to PackageUninstallerReceiver in
        // this app.
        val intent = Intent(applicationContext, PackageUninstallerReceiver::class.java)

        // Mutable so PackageInstaller can add its status extras; FLAG_UPDATE_CURRENT reuses the
        // PendingIntent for this request code and replaces its extras.
        val sender = PendingIntentCompat.getBroadcast(
            /* context = */ applicationContext,
            /* requestCode = */ UNINSTALLER_REQUEST_CODE,
            /* intent = */ intent,
            /* flags = */ PendingIntent.FLAG_UPDATE_CURRENT,
            /* isMutable = */ true,
        )

        packageInstaller.uninstall(viewModel.packageName, requireNotNull(sender).intentSender)
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // A missing author or package name throws IllegalArgumentException; hasDistribution
        // defaults to false and distributionId may be null.
        val author = requireNotNull(intent.getStringExtra(INTENT_AUTHOR))
        val packageName = requireNotNull(intent.getStringExtra(INTENT_PACKAGE_NAME))
        val hasDistribution = intent.getBooleanExtra(INTENT_HAS_DISTRIBUTION, false)
        val distributionId = intent.getStringExtra(INTENT_DISTRIBUTION_ID)

        return UninstallerScreenScope.UninstallerScreenFactory(
            context = applicationContext,
            author = author,
            packageName = packageName,
            hasDistribution = hasDistribution,
            distributionId = distributionId
        )
    }

    companion object {
        private const val INTENT_AUTHOR = "e.A"
        private const val INTENT_PACKAGE_NAME = "e.PN"
        private const val INTENT_HAS_DISTRIBUTION = "e.RTLD"
        private const val INTENT_DISTRIBUTION_ID = "e.DI"

        /**
         * Together with the intent, this identifies the uninstall PendingIntent, so repeated runs
         * update a single one.
         */
        private const val UNINSTALLER_REQUEST_CODE = 3

        /**
         * Creates an intent to launch this activity for the given package.
         */
        fun createIntent(
            context: Context,
            author: String,
            packageName: String,
            hasDistribution: Boolean,
            distributionId: String?
        ): Intent = Intent(context, UninstallerActivity::class.java)
            .putExtra(INTENT_AUTHOR, author)
            .putExtra(INTENT_PACKAGE_NAME, packageName)
            .putExtra(INTENT_HAS_DISTRIBUTION, hasDistribution)
            .putExtra(INTENT_DISTRIBUTION_ID, distributionId)

        // requires installed package info; with a distribution, the app must also be installed
        fun canUninstall(
            hasInstalledPackageInfo: Boolean,
            hasDistribution: Boolean,
            isInstalled: Boolean
        ): Boolean {
            // For example, (true, false, false) gives true, (true, true, false) gives false,
            // (true, true, true) gives true, and a false first argument always gives false.
            if (!hasInstalledPackageInfo) {
                return false
            }
            return !hasDistribution || isInstalled
        }

        private const val RESULT_LEAVING_DISTRIBUTION = "e.HLD"

        /**
         * The wait used by the onResume timeout before it checks whether a result has arrived.
         */
        private val resultTimeoutSeconds = 3.seconds
    }
}
