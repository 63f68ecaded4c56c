/*
 * Previews a screen capture of a target app and lets the user save it under an optional name.
 * createIntent builds the launch intent with the app package and an optional crash model id, and
 * createViewModelFactory reads both back to build the view model. onStart binds
 * ScreenRecordingService, and the connection stores the service and starts capture. onStop
 * releases the capture unless the activity is rotating, then unbinds. UI state is collected while
 * the activity is resumed. It fills in the header and enables the save button only while
 * previewing, and it closes the screen once the capture is created.
 */
package com.zenvevex.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.capture.ReplayCapturePreviewViewModel
import app.core.applyMarginInsets
import app.core.applyPaddingInsets
import app.core.enableEdgeToEdge
import app.model.AppPackageStore
import app.preference.CaptureFeaturePreferences
import app.ui.binding.PlayerScreenBinding
import logging.AppLogHub
import app.viewbinding.viewBinding
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.replaycapture.service.ScreenRecordingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

class ReplayCapturePreviewActivity : AppCompatActivity() {
    /**
     * The factory runs on first access to viewModel, so the launching intent must carry EXTRA_AP
     * by then or creation throws.
     */
    private val viewModel: ReplayCapturePreviewViewModel by viewModels { createViewModelFactory() }
    private val binding: PlayerScreenBinding by viewBinding(PlayerScreenBinding::inflate)
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // Binders of other types are ignored, so capture starts only with this service's own
            // binder.
            if (binder !is ScreenRecordingService.ServiceBinder) {
                return
            }

            AppLogHub.logger.info("Service connected")
            // The click listener and onStop read this lateinit field, and onStop guards with
            // isInitialized in case the connection never arrived.
            screenRecordingService = binder.service
            viewModel.startCapture(screenRecordingService)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            AppLogHub.logger.info("Service disconnected")
        }
    }
    private lateinit var screenRecordingService: ScreenRecordingService

    private fun setupBackHandler() {
        onBackPressedDispatcher.addCallback {
            finish()
        }
    }

    private fun setupPlayer() {
        viewModel.attachPlayerView(binding.playerView)
    }

    private fun setupClickListeners() {
        binding.retryButton.setOnClickListener {
            // Blank input such as "  " becomes null, so the view model receives no capture name.
            val inputText = binding.inputText.text.toString().takeIf { it.isNotBlank() }

            viewModel.saveCapture(
                service = screenRecordingService,
                captureName = inputText
            )
        }
    }

    private fun observeUiState() {
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Collection is cancelled when the activity drops below RESUMED and restarts on the
            // next resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    viewModel.state
                        .collect {
                            updateState(it)
                        }
                }
            }
        }
    }

    private fun updateState(state: ReplayCapturePreviewViewModel.UiState) {
        binding.also { binding ->
            val appPackage = state.targetApp

            // Header fields change only when targetApp is non-null, so a null leaves the previous
            // text in place.
            if (appPackage != null) {
                binding.headerText.text = appPackage.name
                binding.footerText.text = appPackage.packageName
                binding.noteText.text = getString(
                    R.string.replay_capture_player_note_text_format,
                    appPackage.versionName,
                    appPackage.versionCode,
                    appPackage.installedSerial
                )
                binding.avatarImage.setImageUrl(appPackage.icon)
            }

            // The save button is clickable only in the PREVIEWING state.
            binding.retryButton.isEnabled = state.state == ReplayCapturePreviewViewModel.CaptureState.PREVIEWING

            if (state.state == ReplayCapturePreviewViewModel.CaptureState.CAPTURE_CREATED) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.toolbar.applyPaddingInsets(true, false)
        binding.scrollView.applyMarginInsets(false, true)
        ViewCompat.getWindowInsetsController(window.decorView)?.apply {
            isAppearanceLightStatusBars = false
        }
        setupBackHandler()
        observeUiState()
        setupPlayer()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with attachPlayerView in setupPlayer, so the view model holds the player view
        // only while this instance exists.
        viewModel.detachPlayerView(binding.playerView)
    }

    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE creates the service if it is not running, and each onStart bind is
        // matched by the unbind in onStop.
        bindService(
            Intent(this@ReplayCapturePreviewActivity, ScreenRecordingService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onStop() {
        super.onStop()
        // The isInitialized check skips releasing when the service never connected.
        if (!isChangingConfigurations && ::screenRecordingService.isInitialized) {
            // Note: 画面回転のときは before Activity.onStop -> new Activity.onStart -> old Activity.onDestroy というライフサイクルになるのでReplayCaptureのAttachedを外してはいけない
            viewModel.releaseCapture(screenRecordingService)
        }
        // Unbinding happens even during a configuration change, and the new instance binds again
        // in its own onStart.
        unbindService(serviceConnection)
    }

    companion object {
        const val EXTRA_AP = "e.AP"
        const val EXTRA_CI = "e.CI"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, crashModelId: String? = null): Intent? {
            val preferences = CaptureFeaturePreferences.fromContext(context)
            val packageName = preferences.targetPackageName
            val appPackage = AppPackageStore.getInstance(context).findByPackageName(packageName) ?: return null

            return Intent(context, ReplayCapturePreviewActivity::class.java).apply {
                putExtra(EXTRA_AP, appPackage)
                putExtra(EXTRA_CI, crashModelId)
            }
        }
    }

    private fun createViewModelFactory(): ReplayCapturePreviewViewModel.ViewModelFactory {
        // A missing app package is logged and then reported as IllegalArgumentException.
        val appPackage = IntentCompat.getParcelableExtra(intent, EXTRA_AP, AppPackage::class.java) ?: kotlin.run {
            AppLogHub.logger.error("App Package should be non null.")

            throw IllegalArgumentException(Unit.toString())
        }
        // If the extra is missing, a random UUID is used; a malformed id string makes
        // UUID.fromString throw IllegalArgumentException.
        val crashModelId = intent.getStringExtra(EXTRA_CI) ?.let { UUID.fromString(it) } ?: UUID.randomUUID()

        return ReplayCapturePreviewViewModel.ViewModelFactory(application, appPackage, crashModelId)
    }
}
