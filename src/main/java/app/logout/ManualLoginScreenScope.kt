/*
 * Drives a manual login screen as a ViewModel, exposing a UiState and a loading flag that is kept
 * in the SavedStateHandle. On creation the state moves from Loading to Editing and the loading
 * flag is cleared. requestLogin first validates the inputs off the main thread, then waits for the
 * device gate, then calls the session client and maps the result to Editing errors or Success. Its
 * finally block hides the loading flag after a short delay. The nested factory builds the
 * ViewModel with the application context and a new SessionApiClient.
 */
package app.logout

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
import app.listing.EmailInput
import app.listing.ShortTextInput
import logging.AppLogHub
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import app.terms.AuthState
import app.terms.SessionApiClient
import com.zenvevex.R
import com.zenvevex.worker.UpdateDeviceWorker
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManualLoginScreenScope(
    @SuppressLint("StaticFieldLeak") private val appContext: Context,
    private val savedStateHandle: SavedStateHandle,
    private val sessionApiClient: SessionApiClient,
) : ViewModel() {
    sealed class UiState {
        object Loading : UiState()

        data class Editing(
            val emailError: EmailInput.State? = null,
            val passwordError: ShortTextInput.State? = null,
            val genericError: String? = null,
        ) : UiState()

        object Success : UiState()
    }

    /**
     * The default is true, so a fresh screen starts with the indicator shown; a value already
     * saved under KEY_IN_LOADING is restored instead.
     */
    private val _loading: MutableLiveData<Boolean> = savedStateHandle.getLiveData(KEY_IN_LOADING, true)
    val loading: LiveData<Boolean> = _loading
    /**
     * The launch runs on viewModelScope while the LiveData is built, so observers first see
     * Loading, then Editing once the coroutine runs, with loading cleared in finally.
     */
    private val _state = MutableLiveData<UiState>(UiState.Loading).apply {
        viewModelScope.launch {
            try {
                value = UiState.Editing()
            } finally {
                _loading.value = false
            }
        }
    }
    val state: LiveData<UiState> = _state

    fun requestLogin(email: String, password: String) {
        viewModelScope.launch {
            try {
                _loading.value = true
                // Validation runs on the Default dispatcher; a non-null state from either input is
                // treated below as a field error, and the login call is then skipped.
                val (emailError, passwordError) = withContext(Dispatchers.Default) {
                    val emailInput = EmailInput(email)
                    val passwordInput = ShortTextInput(password)

                    emailInput.currentState() to passwordInput.currentState()
                }

                if (emailError != null || passwordError != null) {
                    _state.value = UiState.Editing(
                        emailError = emailError,
                        passwordError = passwordError,
                    )
                    return@launch
                }

                // Waits up to 1500 ms for the gate; on false a device update is enqueued and the
                // pending-device message is shown without calling the server.
                if (!LoginGate(appContext).await(1500.milliseconds)) {
                    AppLogHub.instance.warn("unknown device response, device not registered yet?")
                    UpdateDeviceWorker.enqueue(appContext)
                    // Leave a generic error on screen when still not accepted
                    _state.value = UiState.Editing(
                        genericError = appContext.getString(R.string.error_logout_device_pending),
                    )
                    return@launch
                }

                _state.value = when (val result = sessionApiClient.doLogin(email = email, password = password)) {
                    is ApiFailure -> UiState.Editing(
                        genericError = result.error.message.let {
                            // Only a server message containing this exact text is swapped for the
                            // localized credentials string; any other message is shown as the
                            // server sent it.
                            if (it.contains("invalid email or password")) {
                                appContext.getString(R.string.error_logout_invalid_credentials)
                            } else it
                        }.let {
                            // When the preference helper reports enabled, the debug hint is
                            // appended to whichever message was chosen above.
                            if (createPreferenceHelper(appContext).isEnabled()) {
                                it + appContext.getString(R.string.error_logout_debug_hint)
                            } else it
                        },
                    )

                    is AuthFailure -> UiState.Editing(
                        genericError = when (result.state) {
                            // An AuthFailure is never treated as success, whichever state it
                            // reports.
                            AuthState.Unauthenticated -> appContext.getString(R.string.error_logout_unauthorized_session)
                            AuthState.Authenticated -> appContext.getString(R.string.error_logout_unexpected_session)
                        },
                    )

                    is ApiSuccess -> UiState.Success
                }
            } finally {
                // Keep the loading indicator up briefly before hiding it
                delay(500.milliseconds)
                _loading.value = false
            }
        }
    }

    /**
     * Stores context.applicationContext rather than the passed context, and every created
     * ViewModel gets its own SessionApiClient.
     */
    class ViewModelFactory(context: Context) : AbstractSavedStateViewModelFactory() {
        private val appContext = context.applicationContext

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T = ManualLoginScreenScope(appContext, handle, SessionApiClient(appContext)) as T
    }

    companion object {
        /**
         * The SavedStateHandle key under which the loading flag is kept across process recreation.
         */
        private const val KEY_IN_LOADING = "key.IL"
    }
}
