/*
 * Installs an APK through a PackageInstaller session from a short-lived activity and ends the
 * activity when the view model's UI state turns into success or error. On first creation it
 * abandons an inactive leftover session for the same package and registers two non-exported
 * receivers. It then builds the session parameters, may request user preapproval, streams the APK
 * into the session and commits it with a broadcast PendingIntent. Result broadcasts carry a
 * package name, a session id and a result flag, and the receivers turn them into view model calls.
 * The session id stored in the view model links the commit to the result receiver, and onResume
 * aborts the install once the view model is ready but the install is no longer pending.
 */
package com.zenvevex.tv.presentation.pm

import logging.AppLogger
import preapproval.PreapprovalDecider
import preapproval.PreapprovalDetailsFactory
import preapproval.PreapprovalState
import storage.ApkFileResolver
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.icu.util.ULocale
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.FileUtils
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.tv.R
import com.zenvevex.tv.presentation.pm.InstallerViewModel.UiState
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A trampoline Activity that installs a target app
 *
 * <ul>
 *     <li>It registers some required BroadcastReceivers for a target app, then it starts installing the app using PackageInstaller</li>
 *     <li>It may get finished if unknown sources permission isn't granted</li>
 * </ul>
 */
class InstallerActivity : ComponentActivity() {
    /**
     * The factory runs on first access of viewModel, and each requireNotNull throws there if its
     * extra is missing, since onCreate only checks for the package extra.
     */
    private val viewModel: InstallerViewModel by viewModels {
        val context = applicationContext
        val appPackage = requireNotNull(intent.getParcelableExtra<AppPackage>("e.AP"))
        val apkLocalUri = requireNotNull(intent.getStringExtra("e.ALU"))
        val apkRemoteUri = requireNotNull(intent.getStringExtra("e.ARU"))

        InstallerViewModel.Factory(context, appPackage, apkLocalUri, apkRemoteUri)
    }

    /**
     * Only a denial, meaning a result flag that is false or absent, for this activity's package
     * becomes an abort error; approvals are ignored here.
     */
    private val preapprovalReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val appPackageName = intent.getStringExtra("e.PN")

            if (appPackageName == viewModel.appPackage.packageName &&
                !intent.getBooleanExtra("e.R", false)
            ) {
                viewModel.showError(R.string.msg_install_aborted)
            }
        }
    }

    private val installerResultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val appPackageName = intent.getStringExtra("e.PN")
            val sessionId = intent.getIntExtra("e.SI", -1)
            if (appPackageName != viewModel.appPackage.packageName) {
                // A broadcast for another package name is still accepted when it carries a real
                // session id equal to the stored one, e.g. 42 against 42; if no id is stored yet,
                // let yields null, null != false is true, and the broadcast is dropped.
                if (sessionId == -1 || (viewModel.sessionId?.let { sessionId != it } != false)) {
                    return
                }
            }
            val result = intent.getBooleanExtra("e.R", false)

            if (result) {
                viewModel.onResultSuccess()
            } else {
                // Falls back to the generic internal failure text when the broadcast carries no
                // message resource id.
                val resId = intent.getIntExtra("e.MRI", R.string.msg_install_failure_internal)
                viewModel.showError(resId)
            }
        }
    }

    /**
     * This one-argument extension shadows the library copyTo inside this class; the below-Q branch
     * passes a buffer size of 16384 and so resolves to the library version instead of recursing.
     * Only that branch closes the input itself, and the caller wraps both streams in use anyway.
     */
    private fun InputStream.copyTo(outputStream: OutputStream) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.use { input ->
                input.copyTo(outputStream, 16384)
            }
        } else {
            FileUtils.copy(this, outputStream)
        }
    }

    private suspend fun getPackageInstallerSessionParams(
        ap: AppPackage,
        originatingUri: String,
        apkFile: File
    ): PackageInstaller.SessionParams {
        val sessionParams =
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)

        sessionParams.setAppPackageName(ap.packageName)
        sessionParams.setAppLabel(ap.name)
        sessionParams.setOriginatingUri(Uri.parse(originatingUri))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sessionParams.setOriginatingUid(android.os.Process.myUid())
        }

        if (Build.VERSION.SDK_INT >= 26) {
            sessionParams.setInstallReason(PackageManager.INSTALL_REASON_USER)
        }
        // On API 31+ this asks the system to skip the confirmation prompt where it is allowed to.
        if (Build.VERSION.SDK_INT >= 31) {
            sessionParams.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        if (Build.VERSION.SDK_INT >= 33) {
            sessionParams.setPackageSource(PackageInstaller.PACKAGE_SOURCE_OTHER)
        }
        if (Build.VERSION.SDK_INT >= 34) {
            sessionParams.setInstallerPackageName(packageName)
        }

        // The archive is parsed off the main thread; if its manifest cannot be read, packageInfo
        // is null and the install location is left at its default.
        withContext(Dispatchers.IO) {
            val packageInfo: PackageInfo? =
                packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
            packageInfo?.let {
                sessionParams.setInstallLocation(it.installLocation)
            }
        }

        return sessionParams
    }

    private suspend fun installWithInstallSession(ap: AppPackage, apkLocalUri: String, apkRemoteUri: String) {
        val installer = applicationContext.packageManager.packageInstaller
        // Only a session for the same package that is not active is abandoned; failure to open it
        // is logged and the install goes on.
        val existingSession = installer.mySessions
            .firstOrNull {
                it.appPackageName == ap.packageName && !it.isActive
            }
        if (existingSession != null) {
            try {
                installer.openSession(existingSession.sessionId).abandon()
            } catch (e: RuntimeException) {
                AppLogger.error("Cannot access existing session(sessionId=${existingSession.sessionId}): ${e.message}", e)
            }
        }

        // Both receivers are registered before the session is committed, so a result cannot arrive
        // with no listener; onDestroy unregisters them.
        ContextCompat.registerReceiver(
            this@InstallerActivity,
            preapprovalReceiver,
            IntentFilter("com.zenvevex.PREAPPROVAL_RESULT"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this@InstallerActivity,
            installerResultReceiver,
            IntentFilter("com.zenvevex.INSTALLER_RESULT"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val apkFile: File = ApkFileResolver.resolve(applicationContext, apkLocalUri)

        val params = getPackageInstallerSessionParams(
            ap = ap,
            originatingUri = apkRemoteUri,
            apkFile = apkFile
        )

        val sessionId = installer.createSession(params)
        val session = installer.openSession(sessionId)

        // Preapproval needs API 34+ and the decider's consent; the decision is also stored in
        // PreapprovalState for code outside this method.
        val shouldPreapprove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            PreapprovalDecider.decide(applicationContext)
        PreapprovalState.shouldPreapprove = shouldPreapprove
        AppLogger.info("preapproval decision: shouldPreapprove=$shouldPreapprove for ${ap.packageName}")

        if (shouldPreapprove) {
            requestPreapproval(applicationContext, session, ap)
        }

        try {
            withContext(Dispatchers.IO) {
                // The write is named after the APK file, starts at offset 0 and declares the full
                // file length; fsync runs before the stream is closed.
                val apkStream = session.openWrite(apkFile.name, 0, apkFile.length())
                apkStream.use {
                    val apkFileStream = apkFile.inputStream()
                    apkFileStream.use {
                        apkFileStream.copyTo(apkStream)
                        session.fsync(apkStream)
                    }
                }
            }
        } catch (e: IOException) {
            // On an I/O failure the session is abandoned and closed, an error ends the activity,
            // and commit is never reached.
            session.abandon()
            session.close()
            viewModel.showError(R.string.msg_install_failure_internal)
            return
        }

        // Stored before commit, so the result receiver can match broadcasts by session id.
        viewModel.setSessionId(sessionId)

        // Request code 1 keeps this PendingIntent separate from the preapproval one, which uses 2.
        // It is made mutable so the installer can add its status extras when it fires.
        val intent = requireNotNull(
            PendingIntentCompat.getBroadcast(
                applicationContext,
                1,
                Intent(applicationContext, PackageInstallerReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT,
                true
            )
        )
        AppLogger.debug("ready to install ${ap.name} ...")
        // it is async process, so we use receiver to catch events
        session.commit(intent.intentSender)

        // This runs as soon as commit returns; the install result arrives later through the
        // receivers.
        AppLogger.info("InstallWorker completed for ${ap.name}")
    }

    /**
     * Asks the system to preapprove the install of this package, labelled with the app name and
     * the root locale. The outcome is delivered to PreapprovalReceiver through a mutable
     * PendingIntent with request code 2, so FLAG_UPDATE_CURRENT never overwrites the commit
     * PendingIntent.
     */
    private fun requestPreapproval(context: Context, session: PackageInstaller.Session, ap: AppPackage) {
        val intent = requireNotNull(
            PendingIntentCompat.getBroadcast(
                context,
                2,
                Intent(context, PreapprovalReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT,
                true
            )
        )
        val details = PreapprovalDetailsFactory.newBuilder()
            .setPackageName(ap.packageName)
            .setLabel(ap.name)
            .setLocale(ULocale.ROOT)
            .build()
        session.requestUserPreapproval(details, intent.intentSender)
    }

    internal companion object {
        /**
         * get instance of Intent to start this activity
         */
        internal fun getInstance(context: Context, appPackage: AppPackage, apkLocalUri: String, apkRemoteUri: String): Intent {
            // run returns the Intent, because each putExtra returns the same Intent.
            return Intent(context, InstallerActivity::class.java).run {
                putExtra("e.AP", appPackage)
                putExtra("e.ALU", apkLocalUri)
                putExtra("e.ARU", apkRemoteUri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // check required extra field
        if (!intent.hasExtra("e.AP")) {
            AppLogger.debug("package name is null")
            finish()

            return
        }

        setContentView(R.layout.activity_installer)

        // Back finishes the activity only before the view model is ready; after that the callback
        // consumes the press and does nothing.
        onBackPressedDispatcher.addCallback(this) {
            if (!viewModel.isReady) {
                finish()
            }
        }

        lifecycleScope.launch {
            // States are collected only while resumed, and Error and Success both end the
            // activity, with RESULT_CANCELED and RESULT_OK respectively.
            repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { state ->
                    AppLogger.debug(state.toString())
                    when (state) {
                        is UiState.Idle, is UiState.Progress -> { /* pass*/
                        }
                        is UiState.Error -> {
                            Toast.makeText(this@InstallerActivity, state.message, Toast.LENGTH_SHORT).show()
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                        is UiState.Success -> {
                            setResult(RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        }

        // Only the first creation starts an install. A recreated activity relies on the retained
        // view model instead, and registers the result receivers again.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                installWithInstallSession(
                    ap = viewModel.appPackage,
                    apkLocalUri = requireNotNull(intent.getStringExtra("e.ALU")),
                    apkRemoteUri = requireNotNull(intent.getStringExtra("e.ARU"))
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
                installerResultReceiver,
                IntentFilter("com.zenvevex.INSTALLER_RESULT"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // An IllegalArgumentException means this receiver was never registered. That happens when
        // onCreate finished early.
        try {
            unregisterReceiver(preapprovalReceiver)
        } catch (e: IllegalArgumentException) {
            // pass
        }
        try {
            unregisterReceiver(installerResultReceiver)
        } catch (e: IllegalArgumentException) {
            // pass
        }
    }

    /**
     * Once the view model is ready, the install is aborted if it is no longer pending, or on API
     * 26+ if the unknown-sources permission is missing. For example, ready and pending with the
     * permission revoked gives an abort error; not ready changes nothing.
     */
    override fun onResume() {
        super.onResume()

        when {
            viewModel.isReady && !viewModel.isInstallPending -> {
                viewModel.showError(R.string.msg_install_aborted)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && viewModel.isReady
                && !packageManager.canRequestPackageInstalls() -> {
                viewModel.showError(R.string.msg_install_aborted)
            }
            else -> {
                // pass
            }
        }
    }
}
