/*
 * A ViewModel for a remote login screen that publishes a loading flag and a UiState as LiveData
 * for the screen to observe. Factory builds it with the application context and a fresh
 * SessionApiClient. requestLogin first waits briefly on LoginGate for device registration, then
 * either queues a device update, logs in with the one-time token, or reports a missing token, and
 * maps each outcome to a UiState. The loading flag lives in the SavedStateHandle, starts as true,
 * and is cleared once init has moved the state to Idle.
 */
package com.zenvevex.presentation.auth

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.device.LoginGate
import app.extensions.ZenveVexExtensionsKt.createPreferenceHelper
import logging.AppLogHub
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import app.terms.AuthState
import app.terms.SessionApiClient
import com.zenvevex.R
import com.zenvevex.worker.UpdateDeviceWorker
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RemoteLoginScreenScope(
    @SuppressLint("StaticFieldLeak") private val appContext: Context,
    private val savedStateHandle: SavedStateHandle,
    private val sessionApiClient: SessionApiClient,
) : ViewModel() {

    companion object

    /**
     * Holds only the application context, so the ViewModel never keeps a reference to an Activity.
     */
    class Factory(context: Context) : AbstractSavedStateViewModelFactory() {

        private val applicationContext = context.applicationContext

        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            // The cast is unchecked and modelClass is ignored, so this factory must only be asked
            // for RemoteLoginScreenScope.
            return RemoteLoginScreenScope(
                appContext = applicationContext,
                savedStateHandle = handle,
                sessionApiClient = SessionApiClient(applicationContext)
            ) as T
        }
    }

    /**
     * Idle carries an optional message for the screen; null means there is no error to show.
     */
    sealed class UiState {
        object Success : UiState()
        object Failure : UiState()
        data class Idle(
            val genericError: String? = null
        ) : UiState()
    }

    /**
     * Kept in the SavedStateHandle under "k.IL", so a restored screen gets the last stored value
     * rather than the default of true.
     */
    private val _loadingState: MutableLiveData<Boolean> = savedStateHandle.getLiveData("k.IL", true)
    val loadingState: LiveData<Boolean> = _loadingState
    private val _uiState = MutableLiveData<UiState>(UiState.Failure)
    val uiState: LiveData<UiState> = _uiState

    /**
     * The finally block clears the loading flag even if setting the state throws.
     */
    init {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Idle()
            } finally {
                _loadingState.value = false
            }
        }
    }

    /**
     * Every path sets loading to true, produces exactly one UiState in the chosen branch, and
     * clears loading in the finally block after a short delay.
     */
    fun requestLogin(oneTimeToken: String?) {
        viewModelScope.launch {
            try {
                _loadingState.value = true

                // A false result takes the unregistered branch, so no login call is made without
                // registration.
                val didRegister = LoginGate(appContext).await(1500.milliseconds)

                if (!didRegister) {
                    // the device is not registered yet, so ask the worker to update it
                    AppLogHub.log("unknown device response, device not registered yet?")
                    // The update is only queued here; the user gets a generic error and must call
                    // requestLogin again after the worker has run.
                    UpdateDeviceWorker.enqueue(appContext)
                    _uiState.value = UiState.Idle(
                        genericError = appContext.getString(R.string.error_login_remote_generic)
                    )
                } else if (oneTimeToken != null) {
                    // the device is registered; log in with the one-time token
                    val result = sessionApiClient.doLogin(loginToken = oneTimeToken)
                    _uiState.value = when (result) {
                        is ApiFailure -> {
                            result.error.message
                            val isPublic = createPreferenceHelper(appContext).isPublicBuild()

                            // the public-build hint is resolved but not shown
                            val hintText = if (isPublic) {
                                appContext.getString(R.string.error_login_remote_inia_public_build)
                            } else {
                                null
                            }

                            UiState.Idle(
                                genericError = result.error.message
                            )
                        }
                        is AuthFailure -> {
                            // A failure with a known AuthState maps to a fixed message:
                            // Unauthenticated asks the user to set up the account, and
                            // Authenticated reports an account conflict.
                            UiState.Idle(
                                genericError = when (result.state) {
                                    AuthState.Unauthenticated -> appContext.getString(R.string.error_login_remote_fix_setup_account)
                                    AuthState.Authenticated -> appContext.getString(R.string.error_login_remote_fix_fix_account_conflict)
                                }
                            )
                        }
                        is ApiSuccess -> {
                            UiState.Success
                        }
                    }
                } else {
                    // Only reached when the device is registered but no token was supplied.
                    _uiState.value = UiState.Idle(
                        genericError = appContext.getString(R.string.error_login_remote_token_absent)
                    )
                }
            } finally {
                // Keeps the loading flag true for a further 500 ms after each branch finishes, so
                // a fast response still shows the loading state briefly.
                delay(500.milliseconds)
                _loadingState.value = false
            }
        }
    }
}
