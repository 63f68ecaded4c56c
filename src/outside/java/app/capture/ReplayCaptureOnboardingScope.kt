/*
 * Holds the state of a replay-capture onboarding screen: notification and audio permission grants,
 * the developer options and show-touches system settings, and a stored do-not-show-again choice.
 * On creation it reads all five values on the IO dispatcher and publishes them at once through a
 * StateFlow. Each sync method re-reads only its own fields and merges them into the current state
 * with copy, leaving the other fields as they were. The do-not-show-again toggle is the only value
 * written back, to the preferences object.
 */
package app.capture

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.extensions.hasPermission
import permission.Permission
import app.preference.CaptureFeaturePreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

internal class ReplayCaptureOnboardingScope(app: Application) : AndroidViewModel(app) {
    /**
     * Every flag starts false, so observers see an all-false state until the init load assigns
     * real values.
     */
    data class UiState(
        val notificationGranted: Boolean = false,
        val audioGranted: Boolean = false,
        val doNotShowAgain: Boolean = false,
        val developerOptionsEnabled: Boolean = false,
        val showTouchesEnabled: Boolean = false
    )

    private companion object Permissions {
        fun hasNotificationPermission(context: Context): Boolean {
            // Uses all over the permission list, so every listed permission must be held, and an
            // empty list would count as granted.
            return Permission.ACTIVATE_REPLAY_CAPTURE_NOTIFICATION
                .permissions
                .all { permission -> context.hasPermission(permission) }
        }

        fun hasAudioPermission(context: Context): Boolean {
            return Permission.ACTIVATE_REPLAY_CAPTURE_RECORD_AUDIO
                .permissions
                .all { permission -> context.hasPermission(permission) }
        }
    }

    class ViewModelFactory(
        private val application: Application
    ) : ViewModelProvider.Factory {
        /**
         * Creates a new [ReplayCaptureOnboardingScope].
         *
         * @param modelClass The class type of the desired ViewModel.
         * @return A new instance of [ReplayCaptureOnboardingScope].
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not checked, so this factory returns this view model whatever class is
            // asked for.
            @Suppress("UNCHECKED_CAST")
            return ReplayCaptureOnboardingScope(application) as T
        }
    }

    private val uiStateFlow = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> get() = uiStateFlow
    val preferences: CaptureFeaturePreferences = CaptureFeaturePreferences.fromContext(app)
    /**
     * A getter rather than a stored field, so the resolver is fetched from the application on each
     * read.
     */
    private val resolver: ContentResolver get() = getApplication<Application>().contentResolver

    init {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // The settings and permission reads run on IO, and the assignment then replaces the
            // whole state on the main dispatcher.
            uiStateFlow.value = withContext(Dispatchers.IO) {
                UiState(
                    notificationGranted = isNotificationGranted(),
                    audioGranted = isAudioGranted(),
                    doNotShowAgain = preferences.isDnsAllowed(),
                    developerOptionsEnabled = isDeveloperOptionsEnabled(),
                    showTouchesEnabled = isShowTouchesEnabled(),
                )
            }
        }
    }

    fun isDeveloperOptionsEnabled(): Boolean {
        return try {
            // Only a stored value of 1 counts as enabled; a setting that is absent throws
            // SettingNotFoundException and is read as false.
            Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1
        } catch (_: Settings.SettingNotFoundException) {
            false
        }
    }

    fun isNotificationGranted(): Boolean {
        return Permissions.hasNotificationPermission(getApplication())
    }

    fun isAudioGranted(): Boolean {
        return Permissions.hasAudioPermission(getApplication())
    }

    fun isShowTouchesEnabled(): Boolean {
        return try {
            // Reads the system key "show_touches" with the same rule: 1 is on, and any other value
            // or a missing key is off.
            Settings.System.getInt(resolver, "show_touches") == 1
        } catch (_: Settings.SettingNotFoundException) {
            false
        }
    }

    fun onDoNotShowAgainChanged(value: Boolean) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            // The UI state changes before the preference is stored, so the new toggle value is
            // visible at once.
            uiStateFlow.update { it.copy(doNotShowAgain = value) }
            preferences.setDnsAllowed(value)
        }
    }

    /**
     * Unlike init, this reads the settings on the main dispatcher.
     */
    fun syncDeveloperOptionsState() {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            uiStateFlow.update {
                it.copy(
                    developerOptionsEnabled = isDeveloperOptionsEnabled(),
                    showTouchesEnabled = isShowTouchesEnabled(),
                )
            }
        }
    }

    fun syncPermissionState() {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            uiStateFlow.update {
                it.copy(
                    notificationGranted = isNotificationGranted(),
                    audioGranted = isAudioGranted()
                )
            }
        }
    }
}
