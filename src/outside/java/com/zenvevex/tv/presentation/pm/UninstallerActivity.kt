/*
 * Uninstalls one package through the system package installer and closes with a result once the
 * outcome is known. The caller supplies author, package name and an optional detail id as extras,
 * and these configure the view model. On first launch, startUninstall checks that the package is
 * still installed, abandons a stale inactive session, registers resultReceiver for the result
 * broadcast and starts the uninstall. Outcomes reach the view model through the receiver, and
 * events collected while resumed set the activity result and finish. After each resume, a delayed
 * check reports cancellation if no result has come.
 */
package com.zenvevex.tv.presentation.pm

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import kotlin.time.Duration.Companion.seconds

class UninstallerActivity : ComponentActivity() {
    companion object {
        private val DELAY_DURATION = 3.seconds

        /**
         * The extra keys must match those read in buildViewModelFactory and onCreate; detailId may
         * be null.
         */
        fun createIntent(
            context: Context,
            author: String,
            packageName: String,
            detailId: String?,
        ): Intent {
            return Intent(context, UninstallerActivity::class.java)
                .putExtra("e.A", author)
                .putExtra("e.PN", packageName)
                .putExtra("e.DI", detailId)
        }
    }

    /**
     * requireNotNull throws if the author or package name extra is missing, and onCreate checks
     * only the package name, so callers must supply both.
     */
    private fun buildViewModelFactory(): UninstallerViewModel.Factory {
        return UninstallerViewModel.Factory(
            appContext = applicationContext,
            author = requireNotNull(intent.getStringExtra("e.A")),
            packageName = requireNotNull(intent.getStringExtra("e.PN")),
            detailId = intent.getStringExtra("e.DI"),
        )
    }

    /**
     * The factory runs lazily on first access, which comes after onCreate's extras check.
     */
    private val viewModel by viewModels<UninstallerViewModel> { buildViewModelFactory() }
    private var uninstallJob: Job? = null

    private fun startUninstall() {
        val ctx = applicationContext
        try {
            // Any exception here, such as NameNotFoundException, counts as not installed, and the
            // method returns before registering the receiver.
            ctx.packageManager.getPackageInfo(viewModel.packageName, 0)
        } catch (packageInfoException: Exception) {
            // The package is no longer installed.
            viewModel.onPackageNotFound()
            return
        }

        val packageInstaller = ctx.packageManager.packageInstaller
        // Abandon an inactive session of this package before uninstalling.
        val myBrokenSession = packageInstaller.mySessions.firstOrNull {
            it.appPackageName == viewModel.packageName && !it.isActive
        }
        if (myBrokenSession != null) {
            try {
                packageInstaller.openSession(myBrokenSession.sessionId)
                    .abandon()
            } catch (e: RuntimeException) {
                AppLogger.logError(e,"Cannot access existing session(sessionId=${myBrokenSession.sessionId}): ${e.message}")
            }
        }

        // Registering before calling uninstall ensures that a fast result broadcast is not missed;
        // not exported keeps other apps' broadcasts out.
        ContextCompat.registerReceiver(
            this,
            resultReceiver,
            IntentFilter("com.zenvevex.UNINSTALLER_RESULT"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        viewModel.onUninstallStarted()

        // The last argument makes the intent mutable, which lets the installer add its status
        // extras; request code 3 with FLAG_UPDATE_CURRENT reuses one pending intent across calls.
        val pendingIntent =
            PendingIntentCompat.getBroadcast(
                ctx,
                3,
                Intent(ctx, PackageUninstallerReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT,
                true
            )
                ?: throw IllegalArgumentException("Required value was null.")
        AppLogger.log("Starting uninstall for ${viewModel.packageName}")
        packageInstaller.uninstall(viewModel.packageName, pendingIntent.intentSender)
    }

    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Results for any other package are ignored, so another uninstall cannot close this
            // screen.
            if (intent.getStringExtra("e.PN") != viewModel.packageName) {
                return
            }

            if (intent.getBooleanExtra("e.R", false)) {
                viewModel.onUninstallSucceeded()
            } else {
                // If no message id is sent, the generic uninstall-failed text is shown.
                val msgResId = intent.getIntExtra(
                    "e.MRI",
                    R.string.ep_status_message_uninstall_failed,
                )
                viewModel.showError(msgResId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!intent.hasExtra("e.PN")) {
            AppLogger.log("required params are null")
            finish()
            return
        }

        // The empty callback consumes back presses so the activity stays open.
        onBackPressedDispatcher.addCallback(this) {
            // Back presses are ignored while uninstalling.
        }

        lifecycleScope.launch {
            // Events are collected only while resumed, so finishing happens only when the activity
            // is in the foreground.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.events.collect { event ->
                    AppLogger.log(event.toString())
                    when (event) {
                        is UninstallerViewModel.Event.Dismissed -> {}
                        is UninstallerViewModel.Event.Success -> {
                            setResult(RESULT_OK)
                            finish()
                        }

                        is UninstallerViewModel.Event.Failure -> {
                            Toast.makeText(this@UninstallerActivity, event.message, Toast.LENGTH_SHORT)
                                .show()
                            setResult(RESULT_CANCELED)
                            finish()
                        }

                        is UninstallerViewModel.Event.Cancelled -> {}
                    }.let { /* make when block exhaustive */ }
                }
            }
        }

        if (savedInstanceState == null) {
            AppLogger.log("Starting uninstall process")
            startUninstall()
        } else {
            // On recreation the pending uninstall is kept, and only the result receiver is
            // registered again.
            ContextCompat.registerReceiver(
                this,
                resultReceiver,
                IntentFilter("com.zenvevex.UNINSTALLER_RESULT"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleScope.launch {
            uninstallJob?.cancel()
        }
        try {
            // Unregistering throws IllegalArgumentException when the receiver was never
            // registered, for example after the package-not-found return or the missing-extra
            // finish.
            unregisterReceiver(resultReceiver)
        } catch (_: IllegalArgumentException) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the system dialog resumes the activity; if three seconds later a result
        // is still awaited and the installer is idle, the uninstall is treated as canceled.
        if (viewModel.isAwaitingResult) {
            uninstallJob = lifecycleScope.launch {
                delay(DELAY_DURATION)
                if (viewModel.isAwaitingResult && viewModel.isInstallerIdle) {
                    viewModel.showError(R.string.ep_status_message_uninstall_canceled)
                }
            }
        }
    }
}
