/*
 * Hosts a transparent screen that cannot be left with back and that launches the system uninstall
 * activity for the package named in its start intent once the view model signals readiness. It
 * then returns that activity's result code to its own caller. createIntent packs the package name,
 * a return-to-distribution flag and an optional distribution string into extras, which the getters
 * read back and hand to the view model factory. onCreate must check the extras before anything
 * touches viewModel. Two observers then drive the flow: a ready signal starts uninstallPackage,
 * and a distribution-leaving error ends the screen early.
 */
package com.zenvevex.presentation.pm

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.core.applyPaddingInsets
import app.core.enableEdgeToEdge
import com.zenvevex.R
import logging.AppLogHub

/**
 * Fallback uninstaller that hands the package over to the system uninstaller activity
 * and forwards the result of it to the caller.
 */
internal class LegacyUninstallerActivity : AppCompatActivity() {
    /**
     * Created lazily on first access, which happens only after onCreate has confirmed the package
     * extra exists, because packageNameExtra throws when that extra is absent.
     */
    private val viewModel: LegacyUninstallerScreenScope by viewModels {
        LegacyUninstallerScreenScope.LegacyUninstallerScreenFactory(
            applicationContext,
            packageNameExtra,
            returnToDistributionExtra,
            distributionExtra
        )
    }

    /**
     * requireNotNull throws IllegalArgumentException when the extra is missing; the hasExtra check
     * in onCreate runs before any read of this property.
     */
    private val packageNameExtra: String
        get() = requireNotNull(intent.getStringExtra(EXTRA_PACKAGE_NAME))

    /**
     * Defaults to false when the extra is absent.
     */
    private val returnToDistributionExtra: Boolean
        get() = intent.getBooleanExtra(RETURN_TO_DISTRIBUTION, false)

    private val distributionExtra: String?
        get() = intent.getStringExtra(DISTRIBUTION_INFO)

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        // Without the package name there is nothing to uninstall, so the activity closes with no
        // transition animation and without setting a result, which leaves the caller with
        // RESULT_CANCELED.
        if (!intent.hasExtra(EXTRA_PACKAGE_NAME)) {
            AppLogHub.logNode.debug("required params are null")
            finish()
            overridePendingTransition(0, 0)

            return
        }

        setContentView(R.layout.a_mirrored_transparent_window)

        // apply the window insets to the content view
        findViewById<View>(android.R.id.content)?.applyPaddingInsets()

        // consume back presses so that the uninstallation operation cannot be cancelled
        onBackPressedDispatcher.addCallback(this) {}

        viewModel.uiState.observe(this) { onUninstallResult(it) }
        // The uninstaller is launched only when this emits true; onReadyForUninstall ignores false
        // values.
        viewModel.completed.observe(this, "ready-for-uninstall") { onReadyForUninstall(it) }

        if (savedInstanceState == null) {
            AppLogHub.logNode.debug("don't need to do anything for now")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogHub.logNode.debug("onActivityResult($requestCode, $resultCode, $data)")

        // Any non-OK code, including the user cancelling the system dialog, aborts the view model
        // before the result is forwarded. Example: with the flag true and a distribution string
        // present, the result extra is true; if the flag is false or the distribution is null, it
        // is false.
        if (resultCode != Activity.RESULT_OK) {
            viewModel.abort()
        }

        // The uninstaller starts only once the leave, when asked, has succeeded: tell the caller it was left.
        setResult(resultCode, (data ?: Intent()).putExtra(RESULT_LEAVING_DISTRIBUTION, returnToDistributionExtra && distributionExtra != null))
        finish()
        overridePendingTransition(0, 0)
    }

    private fun onReadyForUninstall(completed: Boolean) {
        AppLogHub.logNode.debug("has come")

        if (!completed) {
            return
        }

        uninstallPackage(packageNameExtra)
    }

    private fun onUninstallResult(uiState: LegacyUninstallerScreenScope.UiState) {
        AppLogHub.logNode.debug(uiState.toString())

        // Finishing here sets no result, so the caller receives RESULT_CANCELED and no leaving
        // flag.
        if (uiState.hasDistributionLeavingError) {
            Toast.makeText(this, R.string.distribution_leaving_failed, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun uninstallPackage(packageNameToUninstall: String) {
        try {
            // Tried in order: the two named installer packages first, then null, which clears the
            // target package so the intent can resolve to any matching activity.
            val packageManagers = arrayOf(
                "com.android.packageinstaller",
                "com.google.android.packageinstaller",
                null
            )

            val packageUri = Uri.fromParts("package", packageNameToUninstall, null)
            val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri)
            // Asks the system uninstaller to report its outcome, which then arrives in
            // onActivityResult.
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)

            // The loop stops at the first candidate that resolves and leaves the intent targeted
            // at it. Example: if neither named package resolves, the last pass sets the package to
            // null; if even that finds nothing, startActivityForResult throws
            // ActivityNotFoundException and the catch below runs.
            for (packageManagerName in packageManagers) {
                uninstallIntent.setPackage(packageManagerName)

                val activityResolution: ResolveInfo? = packageManager.resolveActivity(uninstallIntent, 0)

                if (activityResolution != null) {
                    AppLogHub.logNode.debug("$packageManagerName is chosen")
                    break
                } else {
                    AppLogHub.logNode.warn("$packageManagerName not found")
                }
            }

            @Suppress("DEPRECATION")
            startActivityForResult(uninstallIntent, REQUEST_UNINSTALLATION)
            // Runs only after the launch succeeded; a failed launch skips it and aborts instead.
            viewModel.reset()
        } catch (e: ActivityNotFoundException) {
            viewModel.abort()
            AppLogHub.logNode.warnException(e, "this device does not have any uninstaller")

            Toast.makeText(this, R.string.legacy_uninstaller_not_found, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        private const val EXTRA_PACKAGE_NAME = "e.PN"
        private const val RETURN_TO_DISTRIBUTION = "e.RTLD"
        private const val DISTRIBUTION_INFO = "e.DI"

        private const val REQUEST_UNINSTALLATION = 2

        /**
         * Boolean extra that onActivityResult adds to the result intent returned to the caller.
         */
        private const val RESULT_LEAVING_DISTRIBUTION = "e.HLD"

        /**
         * The package name is always put, so an activity started with this intent passes the
         * hasExtra check in onCreate; a null distributionInfo is stored as a null extra, and
         * distributionExtra reads it back as null.
         */
        fun createIntent(
            context: Context,
            packageName: String,
            returnToLaunchDistribution: Boolean,
            distributionInfo: String?
        ): Intent =
            Intent(context, LegacyUninstallerActivity::class.java)
                .putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(RETURN_TO_DISTRIBUTION, returnToLaunchDistribution)
                .putExtra(DISTRIBUTION_INFO, distributionInfo)
    }
}
