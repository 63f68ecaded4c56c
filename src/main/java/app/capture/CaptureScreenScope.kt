/*
 * Drives a screen where the signed-in user reviews a screenshot and sends it as a capture report
 * for one installed app. On creation it checks, off the main thread, for a user, the DeviceCapture
 * feature and an installed serial, then publishes either a blocking state or Editing. While
 * Editing, the screenshot can be swapped and error toasts set or cleared through updateState.
 * saveCapture then stores the image, enqueues a report job and moves to Sent.
 */
package app.capture

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.account.AccountManager
import app.extensions.UriExtensionsKt
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import com.zenvevex.api.entity.v1.SdkFeature
import com.zenvevex.report.DeviceCaptureReportWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogHub
import report.CaptureAssetFileController
import report.ReportJobManager
import java.util.Date
import java.util.UUID

internal class CaptureScreenScope constructor(
    @SuppressLint("StaticFieldLeak") private val appContext: Context,
    private val appPackage: AppPackage,
    private val captureId: UUID,
    private val eventAt: Date,
    screenshotUri: Uri,
) : ViewModel() {
    /**
     * Only Editing can be changed or saved. NoUser, NotSupported and NoSerial come from init, and
     * nothing here leaves them. Saving and Sent follow a save.
     */
    sealed class ScreenState {
        object Loading : ScreenState()

        object NoUser : ScreenState()

        object NotSupported : ScreenState()

        object NoSerial : ScreenState()

        /**
         * appName joins the display name and package name on two lines. A null errorToast means no
         * toast is pending.
         */
        data class Editing(
            val screenshotUri: Uri,
            val reporterProfileIconUrl: String?,
            val reporterName: String,
            val appName: String,
            val revision: String,
            val deviceName: String,

            val errorToast: String? = null,
        ) : ScreenState()

        object Saving : ScreenState()

        object Sent : ScreenState()
    }

    private val repository = CaptureAssetFileController.getInstance(appContext)

    private val mutableState = MutableStateFlow<ScreenState>(ScreenState.Loading)

    /**
     * Loading is only the initial value, so collectors receive nothing until init has resolved a
     * real state.
     */
    val state = mutableState.filter { it != ScreenState.Loading }

    init {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // The checks run in order and the first failure wins. For example, with no account the
            // result is NoUser even if the app also lacks DeviceCapture.
            val nextState = withContext(Dispatchers.IO) {
                val user = AccountManager.get(appContext).currentAccount?.user
                    ?: return@withContext ScreenState.NoUser

                if (!appPackage.sdkFeatures.contains(SdkFeature.DeviceCapture)) {
                    return@withContext ScreenState.NotSupported
                }
                // This only checks for null. The value is read again below for revision.
                appPackage.installedSerial ?: return@withContext ScreenState.NoSerial

                ScreenState.Editing(
                    screenshotUri = screenshotUri,
                    reporterProfileIconUrl = user.profileIcon,
                    reporterName = user.userName,
                    appName = "${appPackage.name}\n${appPackage.packageName}",
                    revision = appPackage.installedSerial.toString(),
                    deviceName = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}",
                )
            }
            mutableState.value = nextState
        }
    }

    class Factory(
        context: Context,
        private val appPackage: AppPackage,
        private val captureId: UUID,
        private val screenshotUri: Uri,
        private val eventAt: Date,
    ) : ViewModelProvider.Factory {
        /**
         * Keeps the application context rather than the caller's context, so the view model does
         * not retain an Activity.
         */
        private val appContext = context.applicationContext

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CaptureScreenScope(appContext, appPackage, captureId, eventAt, screenshotUri) as T
    }

    /**
     * Retries until compareAndSet succeeds, so a concurrent change between the read and the write
     * is not overwritten. A non-Editing state is written back unchanged, which drops the update
     * and logs an error.
     */
    private fun updateState(update: (ScreenState.Editing) -> ScreenState) {
        var isConsumed: Boolean
        do {
            val previous = mutableState.value
            val next = when (previous) {
                is ScreenState.Editing -> update(previous)
                else -> {
                    AppLogHub.logError("invalid state. this may be a development error.")
                    previous
                }
            }

            isConsumed = mutableState.compareAndSet(previous, next)
        } while (!isConsumed)
    }

    /**
     * Validation runs in order: null uri, then unknown extension, then unsupported type. Each
     * failure sets a toast and keeps the previous screenshot. The extension is lowercased before
     * the check, so "JPG" is accepted.
     */
    fun changeScreenshot(uri: Uri?) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            if (uri == null) {
                AppLogHub.logError("Failed to get image uri. Does nothing.")
                updateState { it.copy(errorToast = appContext.getString(R.string.toast_app_capture_error)) }
                return@launch
            }

            val ext = UriExtensionsKt.getFileExtension(uri, appContext.contentResolver)
            if (ext == null) {
                AppLogHub.logError("Failed to get image extension. Does nothing.")
                updateState { it.copy(errorToast = appContext.getString(R.string.toast_app_capture_error)) }
                return@launch
            }

            if (!SUPPORTED_EXTENSIONS.contains(ext.lowercase())) {
                AppLogHub.logWarning("Unsupported file type: $ext, file path: $uri")
                updateState { it.copy(errorToast = appContext.getString(R.string.toast_app_capture_error_incorrect_file)) }
                return@launch
            }

            updateState {
                it.copy(screenshotUri = uri)
            }
        }
    }

    /**
     * Clears the pending toast so it is not shown again when the state is collected.
     */
    fun consumedErrorToast() {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            updateState { it.copy(errorToast = null) }
        }
    }

    fun saveCapture(text: String?) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // The state is read once. Calls made after Saving is set find a non-Editing state and
            // return, so a second save is ignored.
            val state = this@CaptureScreenScope.mutableState.value
            if (state !is ScreenState.Editing) {
                AppLogHub.logError("invalid state. this may be a development error.")
                return@launch
            }

            val screenshotUri: Uri = state.screenshotUri
            val serial = appPackage.installedSerial?.toLong()
            if (serial == null) {
                AppLogHub.logError("AppPackage.installedSerial should not be null.")
                return@launch
            }

            // Saving is published before the file is stored, so the editing UI is replaced while
            // the work runs.
            mutableState.value = ScreenState.Saving

            val content = repository.persistContent(uuid = captureId, target = screenshotUri)

            // save on this job manager.
            val reportJob = DeviceCaptureReportWorker.createReportJob(
                captureId = captureId,
                capturedAt = eventAt,
                deviceAuthenticationKey = appPackage.distributionId,
                targetPackageName = appPackage.packageName,
                ownerName = appPackage.appOwner.name,
                resolution = serial,
                captureName = text,
                filePaths = listOfNotNull(content).map { it.absolutePath },
            )
            ReportJobManager.getInstance(appContext).enqueue(job = reportJob)

            // Sent only reflects that the job was handed to ReportJobManager. The upload itself
            // happens elsewhere.
            mutableState.value = ScreenState.Sent
        }
    }

    companion object {
        /**
         * Compared against the lowercased extension, so entries must be lowercase.
         */
        private val SUPPORTED_EXTENSIONS = listOf("png", "jpg", "jpeg")
    }
}
