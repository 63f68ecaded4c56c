/*
 * Holds the state of an app detail screen and exposes it as LiveData: a view state that can carry
 * an error toast, a message holding a fetched report URL, and a recording state mirrored from a
 * screen recording service. Its lifecycle is delegated to the injected owner, which is how the
 * object acts as a LifecycleOwner. Report requests run the API call on the IO dispatcher and
 * publish the result on the main thread. The nested factory builds instances from the application
 * context alone, so the API client and lifecycle owner take their default values.
 */
package app.detail

import android.content.Context
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lifecycle.ResumableLifecycleOwner
import app.replay.RecordState
import app.terms.ApiClient
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import com.zenvevex.R
import com.zenvevex.replaycapture.service.ScreenRecordingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogHub

/**
 * Screen-scoped [ViewModel] that also acts as a [LifecycleOwner].
 */
class AppDetailFragmentScope(
    private val appContext: Context,
    private val apiClient: ApiClient = ApiClient(appContext),
    private val lifecycleOwner: LifecycleOwner = ResumableLifecycleOwner(TAG)
) : ViewModel(), LifecycleOwner {

    companion object {
        private const val TAG = "AppDetailFragmentScope"
    }

    /**
     * Initial is the starting state before any error; Idle carries an optional toast text for the
     * screen to show.
     */
    sealed class ViewState {
        object Initial : ViewState()
        data class Idle(val toastMessage: String? = null) : ViewState()
    }

    private val mutableState = MutableLiveData<ViewState>(ViewState.Initial)
    val state: LiveData<ViewState> = mutableState

    private val mutableMessage = MutableLiveData<String>()
    val message: LiveData<String> = mutableMessage

    private val mutableRecordingState = MutableLiveData(RecordState.IDLE)
    val recordingState: LiveData<RecordState> = mutableRecordingState

    /**
     * Collects the service's state flow in viewModelScope until the ViewModel is cleared; each
     * call launches its own collector, and none is cancelled when another is started.
     */
    fun attachService(service: ScreenRecordingService) {
        viewModelScope.launch {
            service.state.collect { newState ->
                mutableRecordingState.value = newState
            }
        }
    }

    /**
     * Forwards to the injected owner, so lifecycle events come from it and not from the
     * ViewModel's own clearing.
     */
    override val lifecycle: Lifecycle
        get() = lifecycleOwner.lifecycle

    /**
     * Fetches the violation report URL of a specific distribution and publishes it
     * through [message].
     *
     * @param distributionId a specific distribution ID of which the end-user requests
     *                       to report its violation.
     */
    fun onRequestedReportViolation(distributionId: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // withContext runs the fetch on IO and resumes on Main, so the LiveData values below
            // can be set directly.
            when (val result = withContext(Dispatchers.IO) {
                apiClient.fetchDistributionViolationReportUrl(distributionId)
            }) {
                is ApiSuccess -> {
                    mutableMessage.value = result.value
                }
                is ApiFailure, is AuthFailure -> {
                    AppLogHub.log("failed to fetch the distribution violation report URL due to the server")
                    (mutableState.value as? ViewState.Idle ?: ViewState.Idle()).let {
                        mutableState.value = it.copy(
                            toastMessage = appContext.getString(R.string.app_detail_error_report_violation)
                        )
                    }
                }
            }
        }
    }

    internal class ViewModelFactory(
        context: Context,
    ) : AbstractSavedStateViewModelFactory() {
        /**
         * Converting to the application context means the ViewModel, which can outlive an
         * Activity, holds no reference to one.
         */
        private val appContext: Context = context.applicationContext

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // The key, class and handle are ignored: every requested class gets an
            // AppDetailFragmentScope, cast to T without a check.
            return AppDetailFragmentScope(
                appContext = appContext
            ) as T
        }
    }
}
