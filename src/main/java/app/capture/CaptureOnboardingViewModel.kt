/*
 * Keeps the capture onboarding state in a StateFlow that starts at Idle and is exposed read-only
 * through state. Each event method launches on the main dispatcher and replaces the state with one
 * of the OnboardingState objects. The new state comes only from the call's arguments and never
 * from the previous state, so the last event handled wins. Factory builds an instance with no
 * arguments.
 */
package app.capture

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CaptureOnboardingViewModel : ViewModel() {

    private val uiState = MutableStateFlow<OnboardingState>(OnboardingState.Idle)
    val state: StateFlow<OnboardingState>
        get() = uiState

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CaptureOnboardingViewModel() as T
        }
    }

    fun onMediaPermissionGranted(granted : Boolean) {
        // With Main.immediate, a call already on the main thread updates the state at once instead
        // of waiting for a later dispatch.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // A refused permission moves the state to Pending, not to Denied.
            uiState.update { if(granted) OnboardingState.Allowed else OnboardingState.Pending }
        }
    }

    fun onNotificationPermissionGranted() {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            uiState.update { OnboardingState.Allowed }
        }
    }

    fun onWhatIsCapture2ButtonClicked(show : Boolean, allow : Boolean) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            uiState.update {
                 // Examples: show=true and allow=false gives Pending; show=false gives Denied
                 // whatever allow is.
                 when {
                    show && allow -> { OnboardingState.Allowed }
                    show -> { OnboardingState.Pending }
                    else -> { OnboardingState.Denied }
                }
            }
        }
    }

    fun onWhatIsCaptureButtonClicked() {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            uiState.update { OnboardingState.Dismissed }
        }
    }

    sealed class OnboardingState {
        object Allowed : OnboardingState()
        object Denied : OnboardingState()
        object Pending : OnboardingState()
        object Dismissed : OnboardingState()
        object Idle : OnboardingState()
    }
}
