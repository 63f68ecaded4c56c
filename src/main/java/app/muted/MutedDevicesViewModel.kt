/*
 * Loads the account's comment mutes once, on creation, and exposes them as a UiState flow.
 * Unmuting calls the API and, on success, drops the item locally without reloading. A failure
 * keeps the current items and only sets message. A success builds a fresh UiState, which clears
 * any earlier message.
 */
package app.muted

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.terms.ApiClient
import app.terms.ApiSuccess
import com.zenvevex.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The devices whose comments the account hid (comment mutes), and unmuting one of them. */
class MutedDevicesViewModel(private val appContext: Context, private val apiClient: ApiClient) : ViewModel() {
    data class UiState(val items: List<MutedDeviceItem> = emptyList(), val message: String? = null)

    private val state = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = state

    init {
        viewModelScope.launch {
            // Any result other than ApiSuccess counts as a failure.
            state.value = when (val result = apiClient.getMuteComments()) {
                is ApiSuccess -> UiState(result.value.commentMutes.map(::MutedDeviceItem))
                else -> state.value.copy(message = appContext.getString(R.string.muted_devices_load_failed))
            }
        }
    }

    fun unmute(item: MutedDeviceItem) {
        viewModelScope.launch {
            // Reads state when the result arrives, so items removed meanwhile stay removed; list
            // minus drops only the first equal item.
            state.value = when (apiClient.unmuteComment(item.mutedComment.id)) {
                is ApiSuccess -> UiState(state.value.items - item)
                else -> state.value.copy(message = appContext.getString(R.string.muted_devices_unmute_failed))
            }
        }
    }

    /**
     * Both the view model and its ApiClient get the application context, not the caller's.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MutedDevicesViewModel(context.applicationContext, ApiClient(context.applicationContext)) as T
    }
}
