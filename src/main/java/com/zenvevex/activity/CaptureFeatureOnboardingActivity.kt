/*
 * Guides the user through turning on a capture feature as a series of screens, each picked by the
 * current state of a view model. Every state fills the same views through showOnboardingItem, and
 * the button action either moves the view model on or starts a permission request. Denied requests
 * fall back to a system settings screen, and coming back from settings checks the permissions
 * again before telling the view model or finishing. PermissionRationalePrefs records that a
 * request was made, so a later attempt shows a settings dialog instead of the system prompt.
 */
package com.zenvevex.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.capture.CaptureOnboardingViewModel
import app.core.applyMarginInsets
import app.core.enableEdgeToEdge
import app.extensions.ContextExtensionsKt
import app.dialog.OpenSettingsDialog
import app.preference.PermissionRationalePrefs
import app.viewbinding.viewBinding
import com.zenvevex.R
import app.ui.binding.ToolbarBarrierBinding
import permission.Permission
import permission.PermissionResult
import permission.Permissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This activity guide the user to turn on the capture feature.
 */
class CaptureFeatureOnboardingActivity : AppCompatActivity(), OpenSettingsDialog.Callback {
    /**
     * Built through its Factory; the state flow it exposes decides which screen is bound in
     * onCreate.
     */
    private val viewModel: CaptureOnboardingViewModel by viewModels { CaptureOnboardingViewModel.Factory() }

    private val binding by viewBinding(ToolbarBarrierBinding::inflate)

    /**
     * Needs a Context, so it is assigned in onCreate, before any button or launcher callback can
     * read it.
     */
    private lateinit var permissionRationalePrefs: PermissionRationalePrefs

    /**
     * Every screen reuses the same views, so each call overwrites the image, texts and click
     * listener; only the action of the most recent state stays attached to the button.
     */
    private fun showOnboardingItem(
        @DrawableRes drawableResId: Int,
        @StringRes subtitle: Int,
        @StringRes title: Int,
        @StringRes buttonText: Int,
        action: () -> Unit,
    ) {
        binding.imageView.setImageResource(drawableResId)
        binding.subtitleText.setText(subtitle)
        binding.titleText.setText(title)
        binding.button.setText(buttonText)
        binding.button.setOnClickListener {
            action()
        }
    }

    /**
     * True only when every permission in the group is granted; an empty group would also give
     * true.
     */
    private fun hasCapturePermissions(): Boolean {
        return Permission.ACTIVATE_CAPTURE_FEATURE.permissions.all { ContextExtensionsKt.hasPermission(this, it) }
    }

    private fun hasNotificationPermission(): Boolean {
        return Permission.ACTIVATE_CAPTURE_FEATURE_NOTIFICATION.permissions.all { ContextExtensionsKt.hasPermission(this, it) }
    }

    /**
     * The confirmation toast is shown only when the flag is true; the Allowed screen's close
     * button passes false.
     */
    private fun finishWithToast(needToShowToast: Boolean) {
        if (needToShowToast) {
            Toast.makeText(this, R.string.dg_capture_confirm_message_start, Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    /**
     * Launchers are created as fields because they must be registered before the activity is
     * started. An unknown result or a partial denial shows a toast and opens app settings; a full
     * grant reports it, along with whether notification permission is already held.
     */
    private val capturePermissionLauncher = registerForActivityResult(Permissions.requestContract()) { result ->
        when (Permissions.resultOf(this, result)) {
            is PermissionResult.Unknown, is PermissionResult.DeniedPartially -> {
                Toast.makeText(this, R.string.permission_denied_media_guide_message, Toast.LENGTH_SHORT).show()
                openMediaSettings()
            }

            is PermissionResult.GrantedAll -> {
                viewModel.onMediaPermissionGranted(hasNotificationPermission())
            }
        }
    }

    /**
     * Same handling as the media launcher, but a denial opens the notification settings screen
     * instead.
     */
    private val notificationPermissionLauncher = registerForActivityResult(Permissions.requestContract()) { result ->
        when (Permissions.resultOf(this, result)) {
            is PermissionResult.Unknown, is PermissionResult.DeniedPartially -> {
                Toast.makeText(this, R.string.permission_denied_media_guide_message, Toast.LENGTH_SHORT).show()
                openNotificationSettings()
            }

            is PermissionResult.GrantedAll -> {
                viewModel.onNotificationPermissionGranted()
            }
        }
    }

    /**
     * The settings screen's result code is ignored and the permission is read again. If it is
     * still missing, one toast explains the denial and finishWithToast shows a second toast before
     * closing.
     */
    private val notificationSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // check the permissions
            if (hasNotificationPermission()) {
                viewModel.onNotificationPermissionGranted()
            } else {
                Toast.makeText(this, R.string.permission_denied_media_guide_message, Toast.LENGTH_SHORT).show()
                finishWithToast(true)
            }
        }
    private val mediaSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // check the permissions
            if (hasCapturePermissions()) {
                viewModel.onMediaPermissionGranted(hasNotificationPermission())
            } else {
                Toast.makeText(this, R.string.permission_denied_media_guide_message, Toast.LENGTH_SHORT).show()
                finishWithToast(true)
            }
        }

    /**
     * Uses the dialog's general intent, while media settings use the app details intent.
     */
    private fun openNotificationSettings() {
        notificationSettingsLauncher.launch(OpenSettingsDialog.createIntent(this))
    }

    private fun openMediaSettings() {
        mediaSettingsLauncher.launch(OpenSettingsDialog.createAppDetailsIntent())
    }

    /**
     * There are three paths. If the permissions are already held, the view model is told directly.
     * If nothing is recorded yet, the request is recorded and the system prompt is launched.
     * Otherwise the settings dialog is shown. Recording before launching means a second tap goes
     * to the dialog even if the first prompt was dismissed.
     */
    private fun requestCapturePermissions() {
        val permission = Permission.ACTIVATE_CAPTURE_FEATURE
        // Reads the same constant held in permission.
        val rationaleShown = permissionRationalePrefs.rationaleFor(Permission.ACTIVATE_CAPTURE_FEATURE) != null
        if (hasCapturePermissions()) {
            permissionRationalePrefs.recordShown(permission)
            viewModel.onMediaPermissionGranted(hasNotificationPermission())
        } else if (!rationaleShown) {
            permissionRationalePrefs.recordShown(permission)
            capturePermissionLauncher.launch(Permission.ACTIVATE_CAPTURE_FEATURE)
        } else {
            OpenSettingsDialog.showMediaPermission(supportFragmentManager, true)
        }
    }

    private fun requestNotificationPermissions() {
        val permission = Permission.ACTIVATE_CAPTURE_FEATURE_NOTIFICATION
        val rationaleShown = permissionRationalePrefs.rationaleFor(permission) != null
        // The system prompt is used only on API 33 and above; on older versions a missing
        // permission always leads to the settings dialog.
        val notificationPermissionRequestEnabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        if (hasNotificationPermission()) {
            permissionRationalePrefs.recordShown(permission)
            viewModel.onNotificationPermissionGranted()
        } else if (notificationPermissionRequestEnabled && !rationaleShown) {
            permissionRationalePrefs.recordShown(permission)
            notificationPermissionLauncher.launch(permission)
        } else {
            OpenSettingsDialog.showNotificationPermission(supportFragmentManager, true)
        }
    }

    /**
     * Cancelling the settings dialog ends onboarding with the confirmation toast.
     */
    override fun onCancel() {
        finishWithToast(true)
    }

    override fun onOpenSettings(type: OpenSettingsDialog.SettingsType) {
        when (type) {
            OpenSettingsDialog.SettingsType.MEDIA -> mediaSettingsLauncher.launch(OpenSettingsDialog.createAppDetailsIntent())
            OpenSettingsDialog.SettingsType.NOTIFICATION -> notificationSettingsLauncher.launch(OpenSettingsDialog.createIntent(this))
            // Not used by this flow, so choosing it leaves the current screen as it is.
            OpenSettingsDialog.SettingsType.RECORD_AUDIO -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the window is set up edge-to-edge before the content
        // view is attached.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        permissionRationalePrefs = PermissionRationalePrefs.get(this)

        setContentView(binding.root)

        binding.root.applyMarginInsets()

        // Replaces the default back behaviour, so leaving by back also shows the confirmation
        // toast.
        onBackPressedDispatcher.addCallback {
            finishWithToast(true)
        }

        // The close button leaves the same way back does.
        binding.imageButton.setOnClickListener {
            finishWithToast(true)
        }

        // Collection runs only while the activity is resumed. It is cancelled while a settings
        // screen or system prompt covers the activity and starts again on return, so a state
        // change made in a launcher callback is bound after resuming.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.state.collect { state ->
                    when (state) {
                        CaptureOnboardingViewModel.OnboardingState.Idle -> {
                            showOnboardingItem(
                                drawableResId = R.drawable.img_capture_onboarding_0,
                                subtitle = R.string.capture_dialog_onboarding_subtitle_0,
                                title = R.string.capture_dialog_onboarding_title_0,
                                buttonText = R.string.dg_capture_whats_this_button_description1,
                            ) {
                                // Moves from the introduction screen to the second explanation
                                // screen.
                                viewModel.onWhatIsCaptureButtonClicked()
                            }
                        }

                        CaptureOnboardingViewModel.OnboardingState.Dismissed -> {
                            showOnboardingItem(
                                drawableResId = R.drawable.img_capture_onboarding_1,
                                subtitle = R.string.capture_dialog_onboarding_subtitle_1,
                                title = R.string.capture_dialog_onboarding_title_1,
                                buttonText = R.string.capture_onboarding_start_button,
                            ) {
                                // Passes the current status of both permission groups so the view
                                // model can choose the next state, such as Denied when media
                                // permissions are missing.
                                viewModel.onWhatIsCapture2ButtonClicked(hasCapturePermissions(), hasNotificationPermission())
                            }
                        }

                        CaptureOnboardingViewModel.OnboardingState.Denied -> {
                            showOnboardingItem(
                                drawableResId = R.drawable.img_capture_permission_media,
                                subtitle = R.string.dg_common_permission_media_subtitle,
                                title = R.string.dg_common_permission_media_text,
                                buttonText = R.string.dg_common_accept,
                            ) {
                                // Requests media permissions, which may end at the system prompt,
                                // the settings dialog, or straight back in the view model.
                                requestCapturePermissions()
                            }
                        }

                        CaptureOnboardingViewModel.OnboardingState.Pending -> {
                            showOnboardingItem(
                                drawableResId = R.drawable.img_capture_permission_notification,
                                subtitle = R.string.dg_capture_capture_permission_notification_subtitle,
                                title = R.string.dg_capture_capture_permission_notification_title,
                                buttonText = R.string.dg_common_agree,
                            ) {
                                // Requests notification permission through the same three-way
                                // choice.
                                requestNotificationPermissions()
                            }
                        }

                        CaptureOnboardingViewModel.OnboardingState.Allowed -> {
                            showOnboardingItem(
                                drawableResId = R.drawable.img_capture_permission_allow,
                                subtitle = R.string.dg_common_permission_allow_subtitle,
                                title = R.string.dg_common_permission_allow_text,
                                buttonText = R.string.dg_common_close,
                            ) {
                                // Everything is granted, so the activity closes without a toast.
                                finishWithToast(false)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Returns an explicit intent with no extras; the activity takes all of its state from the
         * view model.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, CaptureFeatureOnboardingActivity::class.java)
        }
    }
}
