package app.logout

import android.content.Context
import android.os.Build
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.AccountManager
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import app.terms.SessionApiClient
import com.zenvevex.R
import com.zenvevex.replaycapture.service.ScreenRecordingService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LogoutViewModel(
    private val appContext: Context,
    private val accountManager: AccountManager,
    private val sessionApiClient: SessionApiClient,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * Backed by the SavedStateHandle, but cleared when this ViewModel is created, since no request
     * outlives process recreation; viewState restarts at Initial and is re-derived from the account.
     */
    private val inProgress: MutableLiveData<Boolean> = savedStateHandle.getLiveData("k.IL", false)
    val inProgressState: LiveData<Boolean> = inProgress

    private val state = MutableLiveData<LogoutState>(LogoutState.Initial)
    val viewState: LiveData<LogoutState> = state

    init {
        inProgress.value = false
        viewModelScope.launch {
            val currentSession = accountManager.currentAccount
            if (currentSession == null) {
                // A missing account maps to Loading, not to an error.
                state.value = LogoutState.Loading
            } else {
                state.value = LogoutState.PendingConfirmation(currentSession.user.userName)
            }
        }
    }

    fun requestLogout() {
        viewModelScope.launch {
            try {
                // Set inside try so the finally block also clears it when doLogout throws.
                inProgress.value = true
                val r = sessionApiClient.doLogout()
                // Server errors show their own message; network errors fall back to the default
                // error text.
                state.value = when (r) {
                    is ApiSuccess -> {
                        // The screen recording service starts only on API 29 (Q) or newer, and
                        // only after a successful logout.
                        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                            appContext.startService(ScreenRecordingService.createLoggedOutIntent(appContext))
                        }
                        LogoutState.LoggedOut
                    }
                    is ApiFailure -> LogoutState.Idle(r.error.message)
                    is AuthFailure -> LogoutState.Idle(appContext.getString(R.string.error_default_text))
                }
            } finally {
                // clear the in-progress flag only after a short delay
                delay(500)
                inProgress.value = false
            }
        }
    }

    companion object {}

    sealed class LogoutState {
        /**
         * Has not yet confirmed.
         */
        object Initial : LogoutState()

        /**
         * Waiting to confirm the current user's authorization
         */
        data class PendingConfirmation(val userName: String) : LogoutState()

        /**
         * Set when there is no current account.
         */
        object Loading : LogoutState()

        /**
         * Failed. Waiting for operations from users to proceed the next step.
         */
        data class Idle(val genericError: String? = null) : LogoutState()

        /**
         * Logged out successfully.
         */
        object LoggedOut : LogoutState()
    }

    class Factory(context: Context) : AbstractSavedStateViewModelFactory() {
        /**
         * Keeps only the application context, so the ViewModel never holds an Activity past its
         * lifetime.
         */
        private val applicationContext = context.applicationContext

        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            // The cast is unchecked: this factory always builds a LogoutViewModel, whatever
            // modelClass is asked for.
            @Suppress("UNCHECKED_CAST")
            return LogoutViewModel(
                applicationContext,
                accountManager = AccountManager.get(applicationContext),
                sessionApiClient = SessionApiClient(applicationContext),
                savedStateHandle = handle,
            ) as T
        }
    }
}
