/*
 * Installs one downloaded APK through a platform PackageInstaller session and turns the outcome
 * into InstallViewModel state. On first creation the activity abandons a leftover inactive session
 * for the same package, registers two non-exported receivers, streams the local APK into a new
 * session, marks that session as installing and commits it with a broadcast PendingIntent. The
 * receivers listen for PREAPPROVAL_RESULT and INSTALLER_RESULT broadcasts and call reset or abort
 * on the view model. UiStateCollector watches the state while the activity is resumed and finishes
 * it. Back presses and onResume checks keep the screen open only while the tracked session is
 * alive and installs are still permitted.
 */
package com.zenvevex.presentation.pm

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.icu.util.ULocale
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.FileUtils
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogHub as RootLogger
import app.model.AppPackageStore
import app.core.applyPaddingInsets
import app.core.enableEdgeToEdge
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class InstallerActivity : AppCompatActivity() {

    /**
     * Built lazily from the extras that createIntent puts in, so the first access happens after
     * onCreate has checked for e.AP.
     */
    private val viewModel: InstallViewModel by viewModels { createViewModelFactory() }

    /**
     * Reacts only to a failed preapproval for the package being installed; a successful
     * preapproval is ignored and the install goes on through commit.
     */
    private val preapprovalReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val pn = intent.getStringExtra("e.PN")
            val wasSuccess = intent.getBooleanExtra("e.R", false)
            if (pn == viewModel.appPackage.packageName && !wasSuccess) {
                viewModel.abort(R.string.userpins_msg_install_app_error_installing_global)
            }
        }
    }
    private val installResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val pn = intent.getStringExtra("e.PN")
            val sessionId = intent.getIntExtra("e.SI", -1)
            // A broadcast naming a different package is still handled when its session id matches
            // the tracked one: pn "other", SI 42 and installingSessionId 42 go through, while SI
            // -1 (the extra is missing) or no tracked session drops it.
            if (pn != viewModel.appPackage.packageName) {
                if (sessionId == -1) return
                val installingSessionId = viewModel.installingSessionId ?: return
                if (sessionId != installingSessionId) return
            }

            val wasSuccess = intent.getBooleanExtra("e.R", false)
            if (wasSuccess) {
                viewModel.reset()
            } else {
                // Falls back to the generic install error when the broadcast carries no message
                // resource.
                val globalMessageResId = intent.getIntExtra(
                    "e.MRI",
                    R.string.userpins_msg_install_app_error
                )
                viewModel.abort(globalMessageResId)
            }
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // Each requireNotNull throws IllegalArgumentException when its extra is missing, which
        // makes a badly built intent fail as soon as the view model is created.
        val app = requireNotNull(intent.getParcelableExtra<AppPackage>("e.AP"))
        val localApkPath = requireNotNull(intent.getStringExtra("e.ALU"))
        val remoteApkPath = requireNotNull(intent.getStringExtra("e.ARU"))
        return InstallViewModel.Factory(applicationContext, app, localApkPath, remoteApkPath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Only e.AP is checked here; the two URI extras are asserted later by requireNotNull.
        if (!intent.hasExtra("e.AP")) {
            RootLogger.info("package name is null")
            finish()
            return
        }

        setContentView(R.layout.phone_options)
        findViewById<View>(android.R.id.content)?.applyPaddingInsets()

        // A user cannot leave this screen while an installation is ongoing.
        onBackPressedDispatcher.addCallback(this) {
            // Back presses are swallowed while an install is in progress, so the user has to wait
            // for a result.
            if (!viewModel.isInstalling) {
                finish()
            }
        }

        lifecycleScope.launch {
            // Collection restarts each time the activity reaches RESUMED and stops when it drops
            // below, so state-driven finishing only happens while the screen is visible.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect(UiStateCollector(this@InstallerActivity))
            }
        }

        // The install starts only on a fresh creation. After recreation the view model keeps its
        // state, and only the receivers are registered again so the pending result can still reach
        // it.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                installWithInstallSession(
                    appPackage = viewModel.appPackage,
                    apkLocalUri = requireNotNull(intent.getStringExtra("e.ALU")),
                    apkRemoteUri = requireNotNull(intent.getStringExtra("e.ARU")),
                )
            }
        } else {
            ContextCompat.registerReceiver(
                this,
                preapprovalReceiver,
                IntentFilter("com.zenvevex.PREAPPROVAL_RESULT"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            ContextCompat.registerReceiver(
                this,
                installResultReceiver,
                IntentFilter("com.zenvevex.INSTALLER_RESULT"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The receivers are registered inside installWithInstallSession, or again when the activity
        // is recreated. If the activity finishes earlier, unregisterReceiver throws
        // IllegalArgumentException, which is ignored here.
        try {
            unregisterReceiver(preapprovalReceiver)
        } catch (ignored: IllegalArgumentException) {
        }

        try {
            unregisterReceiver(installResultReceiver)
        } catch (ignored: IllegalArgumentException) {
        }
    }

    override fun onResume() {
        super.onResume()

        // Abort when the installing session is no longer active
        if (viewModel.isInstalling && !viewModel.hasActiveSession()) {
            viewModel.abort(R.string.userpins_msg_install_app_error_installing_global)
            return
        }

        // Abort when the app may not request package installs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            viewModel.isInstalling &&
            !packageManager.canRequestPackageInstalls()
        ) {
            viewModel.abort(R.string.userpins_msg_install_app_error_installing_global)
            return
        }
    }

    /**
     * Must run in this order: clean up the old session, register receivers, create and fill the
     * session, mark it installing, then commit.
     */
    private suspend fun installWithInstallSession(
        appPackage: AppPackage,
        apkLocalUri: String,
        apkRemoteUri: String,
    ) {
        val applicationContext = this@InstallerActivity.applicationContext
        val packageInstaller = applicationContext.packageManager.packageInstaller

        // Abandon an inactive session left for the same package.
        packageInstaller.mySessions.find {
            // find returns only the first match, so at most one stale session is abandoned per
            // run.
            it.appPackageName == appPackage.packageName &&
                !it.isActive
        }?.also { sessionInfo ->
            try {
                packageInstaller.openSession(sessionInfo.sessionId).abandon()
            } catch (e: RuntimeException) {
                val sessionId = sessionInfo.sessionId
                RootLogger.warn(e, "Cannot access existing session(sessionId=$sessionId): ${e.message}")
            }
        }

        // The receivers are registered before the session is created and committed, so a result
        // broadcast cannot arrive before they listen.
        ContextCompat.registerReceiver(
            this@InstallerActivity,
            preapprovalReceiver,
            IntentFilter("com.zenvevex.PREAPPROVAL_RESULT"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this@InstallerActivity,
            installResultReceiver,
            IntentFilter("com.zenvevex.INSTALLER_RESULT"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val localFile = AppPackageStore.getFileFor(applicationContext, apkLocalUri)
        val sessionParams = getPackageInstallerSessionParams(
            ap = appPackage,
            originatingUri = apkRemoteUri,
            file = localFile,
        )
        val sessionId = packageInstaller.createSession(sessionParams)
        val session = packageInstaller.openSession(sessionId)

        // Preapproval is requested only on API 34+ and when UninstallerLauncher reports
        // supportsNewUninstaller; otherwise commit is the only step.
        if (Build.VERSION.SDK_INT >= 34 && UninstallerLauncher.instance.supportsNewUninstaller) {
            requestPreapproval(applicationContext, session, appPackage)
        }

        try {
            withContext(Dispatchers.IO) {
                // The whole APK is written as one entry named after the file, from offset 0 for
                // its full length. fsync runs before the stream closes so the bytes are stored
                // before commit.
                session.openWrite(localFile.name, 0L, localFile.length()).use { sessionStream ->
                    FileInputStream(localFile).use { inputStream ->
                        copyStreams(inputStream, sessionStream)
                        session.fsync(sessionStream)
                    }
                }
            }
        } catch (e: IOException) {
            // Only IOException is handled here. The session is abandoned and the view model
            // aborted, while the receivers stay registered until onDestroy; other exceptions
            // propagate.
            session.abandon()
            viewModel.abort(R.string.userpins_msg_install_app_error)
            return
        }

        // Track the session whose result is awaited
        viewModel.markInstalling(sessionId)

        // Request code 1 keeps this PendingIntent apart from the preapproval one (2). It is
        // mutable so the installer can fill in its status extras, and FLAG_UPDATE_CURRENT reuses
        // an existing intent with the same code.
        val pendingIntent = PendingIntentCompat.getBroadcast(
            applicationContext,
            1,
            Intent(
                applicationContext,
                PackageInstallerReceiver::class.java
            ),
            PendingIntent.FLAG_UPDATE_CURRENT,
            true
        ) ?: throw IllegalArgumentException("Required value was null.")

        RootLogger.info("ready to install ${appPackage.name} ...")
        // commit returns at once; the outcome arrives later as a broadcast to
        // PackageInstallerReceiver, so the debug log below does not mean the install has finished.
        session.commit(pendingIntent.intentSender)

        RootLogger.debug("InstallWorker completed for ${appPackage.name}")
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun requestPreapproval(
        applicationContext: Context,
        session: PackageInstaller.Session,
        appPackage: AppPackage
    ) {
        // Request code 2 keeps this intent apart from the commit intent, so neither replaces the
        // other.
        val preapprovalPendingIntent = PendingIntentCompat.getBroadcast(
            applicationContext,
            2,
            Intent(
                applicationContext,
                PreapprovalReceiver::class.java
            ),
            PendingIntent.FLAG_UPDATE_CURRENT,
            true
        ) ?: throw IllegalArgumentException("Required value was null.")

        session.requestUserPreapproval(
            PackageInstaller.PreapprovalDetails.Builder().apply {
                setPackageName(appPackage.packageName)
                setLabel(appPackage.name)
                // ULocale.ROOT marks the label as not tied to any particular language.
                setLocale(ULocale.ROOT)
            }.build(),
            preapprovalPendingIntent.intentSender
        )
    }

    /**
     * Suspends because reading the APK's declared install location is done on the IO dispatcher.
     */
    private suspend fun getPackageInstallerSessionParams(
        ap: AppPackage,
        originatingUri: String,
        file: File,
    ): PackageInstaller.SessionParams {
        return PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(ap.packageName)
            setAppLabel(ap.name)
            setOriginatingUri(Uri.parse(originatingUri))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setOriginatingUid(android.os.Process.myUid())
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setInstallReason(PackageManager.INSTALL_REASON_USER)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31 this asks the system to install without a confirmation prompt where
                // it allows that; the system may still ask the user.
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                setPackageSource(PackageInstaller.PACKAGE_SOURCE_OTHER)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Announce this app as the installer
                setInstallerPackageName(packageName)
            }

            // Use the install location declared in the APK
            withContext(Dispatchers.IO) {
                // getPackageArchiveInfo returns null for an APK it cannot parse; the install
                // location then stays at the session default.
                val packageInfo = packageManager
                    .getPackageArchiveInfo(file.absolutePath, 0)
                packageInfo?.let {
                    setInstallLocation(it.installLocation)
                }
            }
        }
    }

    private fun copyStreams(input: InputStream, output: OutputStream) {
        // API 29+ uses the platform copy; older versions fall back to a 16 KiB buffered copy,
        // which also closes the input stream.
        if (Build.VERSION.SDK_INT >= 29) {
            FileUtils.copy(input, output)
        } else {
            input.use {
                it.copyTo(output, 16 * 1024)
            }
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            appPackage: AppPackage,
            apkLocalUri: String,
            apkRemoteUri: String,
        ): Intent {
            // The extra keys must match the ones read in createViewModelFactory and onCreate, or
            // the activity finishes or throws.
            return Intent(context, InstallerActivity::class.java)
                .putExtra("e.AP", appPackage)
                .putExtra("e.ALU", apkLocalUri)
                .putExtra("e.ARU", apkRemoteUri)
        }
    }
}
