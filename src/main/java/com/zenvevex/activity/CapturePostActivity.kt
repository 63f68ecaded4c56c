/*
 * Shows a form for posting one capture, built from intent extras that carry an app package, a
 * capture id, an event time and a screenshot URI. `createIntent` writes those extras, and the lazy
 * resolvers read them back when the view model factory is first used. While the activity is
 * resumed, it renders each `ScreenState` the view model emits. The save button and the image
 * picker send user input back to the view model. The terminal states show a toast and then remove
 * the whole task.
 */
package com.zenvevex.activity

import app.analytics.Analytics
import app.analytics.AnalyticsParams
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.capture.CaptureScreenScope
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import app.core.applyPaddingInsets
import app.core.enableEdgeToEdge
import app.ui.binding.ProfileEditBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogHub
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

class CapturePostActivity : AppCompatActivity() {
    /**
     * Creating the view model forces all four lazy intent values, so a missing or malformed extra
     * throws `IllegalStateException` here, when `viewModel` is first read.
     */
    private val viewModel: CaptureScreenScope by viewModels { createViewModelFactory(activity = this) }
    private val binding: ProfileEditBinding by lazy { createBinding(activity = this) }

    private val appPackage: AppPackage by lazy { resolveAppPackage(activity = this) }
    private val captureId: UUID by lazy { resolveCaptureId(activity = this) }
    private val eventAt: Date by lazy { resolveEventAt(activity = this) }
    private val screenshotUri: Uri by lazy { resolveScreenshotUri(activity = this) }

    /**
     * `NONE` is enough because this is only read from `onResume` and the click listener, both on
     * the main thread.
     */
    private val actions: Analytics by lazy(mode = LazyThreadSafetyMode.NONE) { createDefaultActions() }

    /**
     * The picker passes null when the user picks nothing, and that null still goes to
     * `changeScreenshot`.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        viewModel.changeScreenshot(uri = uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.root.applyPaddingInsets()

        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Collection stops when the activity leaves `RESUMED` and starts again on each resume,
            // so the current state is rendered again after returning.
            lifecycle.repeatOnLifecycle(state = Lifecycle.State.RESUMED) {
                launch {
                    viewModel.state.collect { state ->
                        when (state) {
                            CaptureScreenScope.ScreenState.Loading -> {
                                AppLogHub.info("state is empty. Does nothing.")
                            }

                            // Both states end the screen the same way, and only the logged state
                            // name differs.
                            CaptureScreenScope.ScreenState.NoUser, CaptureScreenScope.ScreenState.NotSupported -> {
                                AppLogHub.info("state is $state.")
                                Toast.makeText(this@CapturePostActivity, getString(R.string.not_allowed_operation), Toast.LENGTH_SHORT).show()
                                // This clears the task that `createIntent` started with
                                // `FLAG_ACTIVITY_NEW_TASK`, not just this activity.
                                finishAndRemoveTask()
                            }

                            CaptureScreenScope.ScreenState.NoSerial -> {
                                AppLogHub.info("state is not installed.")
                                Toast.makeText(this@CapturePostActivity, getString(R.string.not_saved_status), Toast.LENGTH_SHORT).show()
                                finishAndRemoveTask()
                            }

                            CaptureScreenScope.ScreenState.Saving -> {
                                AppLogHub.info("state is processing.")
                                // This disables the button so a second save can't start while one
                                // is in progress; the `Editing` branch with no error turns it back
                                // on.
                                binding.saveButton.isEnabled = false
                            }

                            is CaptureScreenScope.ScreenState.Editing -> {
                                AppLogHub.info("state is editing.")

                                when {
                                    // Fields are filled only when there is no pending error;
                                    // otherwise the visible fields keep their previous values.
                                    state.errorToast.isNullOrBlank() -> {
                                        binding.avatarImage.setImageUrl(state.reporterProfileIconUrl)
                                        binding.detailText7.text = state.reporterName
                                        binding.detailText4.text = state.deviceName
                                        binding.detailText2.text = state.appName
                                        binding.detailText9.text = state.revision
                                        binding.coverImage.contentUri = state.screenshotUri

                                        binding.saveButton.isEnabled = true
                                    }

                                    else -> {
                                        Toast.makeText(this@CapturePostActivity, state.errorToast, Toast.LENGTH_SHORT).show()
                                        // This marks the error as shown, so the next emission or
                                        // the re-collection after resume doesn't repeat the toast.
                                        viewModel.consumedErrorToast()
                                    }
                                }
                            }

                            is CaptureScreenScope.ScreenState.Sent -> {
                                AppLogHub.info("state is once capture created.")
                                Toast.makeText(this@CapturePostActivity, getString(R.string.final_success_toast), Toast.LENGTH_SHORT).show()
                                finishAndRemoveTask()
                            }
                        }
                    }
                }
            }
        }

        binding.saveButton.setOnClickListener {
            submitCapture()
            actions.trackComponent()
        }

        binding.editFab.setOnClickListener {
            pickImageLauncher.launch(PickVisualMediaRequest(mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    override fun onResume() {
        super.onResume()

        actions.initialize()
    }

    private fun submitCapture() {
        // A blank name is sent as null, so "   " and "" are both treated as no text.
        viewModel.saveCapture(text = binding.nameInput.text.toString().ifBlank { null })
    }

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            appPackage: AppPackage,
            screenshotUri: Uri,
            captureId: String,
            eventAt: Long,
            timeUnit: TimeUnit
        ): Intent {
            return Intent(context, CapturePostActivity::class.java).apply {
                putExtra("e.screenshot-uri", screenshotUri.toString())
                putExtra("e.app-package", appPackage)
                putExtra("e.capture-id", captureId)
                // The time is always stored as milliseconds; for example, `eventAt` 5 with
                // `TimeUnit.SECONDS` is stored as 5000.
                putExtra("e.event-at", timeUnit.toMillis(eventAt))

                // `NEW_TASK` lets callers start this from a non-activity context, and `CLEAR_TASK`
                // replaces whatever that task held.
                flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        }

        private fun createDefaultActions(): Analytics {
            return AnalyticsParams.getAnalytics()
        }

        private fun createViewModelFactory(activity: CapturePostActivity): ViewModelProvider.Factory {
            return CaptureScreenScope.Factory(
                context = activity.applicationContext,
                appPackage = activity.appPackage,
                captureId = activity.captureId,
                screenshotUri = activity.screenshotUri,
                eventAt = activity.eventAt,
            )
        }

        private fun resolveAppPackage(activity: CapturePostActivity): AppPackage {
            // API 33 added the type-safe overload; older versions read an untyped `Parcelable` and
            // cast it, giving null on a type mismatch, which the check then rejects.
            val appPackage = if (Build.VERSION.SDK_INT >= 33) {
                activity.intent.getParcelableExtra("e.app-package", AppPackage::class.java)
            } else {
                activity.intent.getParcelableExtra<Parcelable>("e.app-package") as? AppPackage
            }
            check(appPackage != null) { "app package is not set" }

            return appPackage
        }

        private fun resolveCaptureId(activity: CapturePostActivity): UUID {
            // The extra must be in the standard UUID text form, or `fromString` throws.
            val captureId = UUID.fromString(activity.intent.getStringExtra("e.capture-id"))
            check(captureId != null) { "capture id is not set" }

            return captureId
        }

        private fun resolveEventAt(activity: CapturePostActivity): Date {
            // -1 marks a missing extra, so a stored time of exactly -1 ms is treated as absent.
            val eventAtMillis = activity.intent.getLongExtra("e.event-at", -1L)
            check(eventAtMillis != -1L) { "event at is not set" }

            return Date(/* milliseconds = */ eventAtMillis)
        }

        private fun resolveScreenshotUri(activity: CapturePostActivity): Uri {
            val screenshotUri = activity.intent.getStringExtra("e.screenshot-uri")
            check(screenshotUri != null) { "screenshot uri is not set" }

            // The string is parsed without validation; any non-null text becomes a `Uri`.
            return Uri.parse(screenshotUri)
        }

        private fun createBinding(activity: CapturePostActivity): ProfileEditBinding {
            return ProfileEditBinding.inflate(/* inflater = */ activity.layoutInflater)
        }
    }
}
