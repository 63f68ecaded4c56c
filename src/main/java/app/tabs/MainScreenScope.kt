/*
 * Builds the main screen's state in a ViewModel that is also its own LifecycleOwner. Throttled
 * invalidation requests, account state and sync-complete broadcasts are combined, and each
 * emission recomputes an Idle state on the IO dispatcher. That state goes into stateInput, and a
 * mediator forwards it until Loading is set. Idle's consume methods clear flags in the companion
 * object, so those one-shot prompts are shared by every instance in the process.
 */
package app.tabs

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.account.AccountManager
import app.extensions.ContextExtensionsKt.hasPermission
import app.lifecycle.ResumableLifecycleOwner
import app.livedata.keyed.LocalBroadcastLiveData
import app.model.AppPackageStore
import app.preference.CaptureFeaturePreferences
import app.preference.PermissionRationalePrefs
import app.timing.Throttle
import com.zenvevex.presentation.interrupt.ApprovalTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds
import permission.Permission

/**
 * Passes itself to the broadcast LiveData as its lifecycle owner; that lifecycle comes from the
 * ResumableLifecycleOwner, which onCleared shuts down.
 */
class MainScreenScope(
  @SuppressLint("StaticFieldLeak")
  private val appContext: Context,
  private val lifecycleOwner: ResumableLifecycleOwner = ResumableLifecycleOwner("MainScreenScope"),
): ViewModel(),
   LifecycleOwner by lifecycleOwner {
    
    
    private val configStore = AccountManager.get(appContext)
    
    private val apiClient = AppPackageStore(appContext)
    
    private val preferences = PermissionRationalePrefs.get(appContext)
    
    private val appInfoStore = CaptureFeaturePreferences.fromContext(appContext)
    
    
    // Starts with null so the combined flow emits before any sync broadcast arrives.
    private val syncResults: Flow<Intent?> = LocalBroadcastLiveData<Intent?>(
        appContext,
        this,
        IntentFilter("com.zenvevex.action.SyncComplete"),
        { intent -> intent != null },
        { _, intent -> intent },
    ).asFlow()
        .onStart { emit(null) }
    
    /**
     * Starts at 0 so combine has a first value without any call to requestInvalidate.
     */
    private val invalidationTime = MutableStateFlow(0L)
    
    /**
     * Awaited in the map of each invalidation value; the time stored in Idle is what await()
     * returns, not the raw timestamp.
     */
    private val throttle = Throttle(2.seconds)
    
    private val accountIdInput = MutableLiveData<String>()
    
    /**
     * Observers see Blocked until the first combined emission has been computed.
     */
    private val stateInput = MutableLiveData<ScreenState>(ScreenState.Blocked)
    
    // Once Loading has been set, later states from stateInput are ignored.
    private val stateOutput: LiveData<ScreenState> = MediatorLiveData<ScreenState>().apply {
        // Loading is sticky: after onDeniedRequirements sets Loading, a later Idle from the
        // collector is dropped and the mediator keeps Loading.
        addSource(stateInput) { newState ->
            if (value !is ScreenState.Loading) {
                value = newState
            }
        }
    }
    
    val accountIdState: LiveData<String> = accountIdInput
    
    
    init {
        viewModelScope.launch {
            // Emits only after each source has emitted once; a new value from any source
            // recomputes the whole state.
            combine(
                invalidationTime.map { throttle.await() },
                configStore.accountState,
                syncResults,
                ::Triple,
            ).collect { (time, _, broadcast) ->
                val state = withContext(Dispatchers.IO) {
                    val session = configStore.currentAccount
                    val accountId = session?.accountId
                    
                    val appCount = apiClient.countEntries()
                    
                    // Uses the latest sync broadcast; before any broadcast it is null, so this is
                    // false.
                    val canUseCapture = broadcast
                        ?.getBooleanExtra("e.HICAA", false) ?: false
                    
                    // Keeps only the approval targets whose isRequired check passes for this
                    // context.
                    val pendingApprovals = ApprovalTarget.createTargets(accountId)
                        .filter { it.isRequired(appContext) }
                    
                    // True only on API 33 or higher, when POST_NOTIFICATIONS is not granted and no
                    // rationale is stored for that permission.
                    val notificationRationale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        !hasPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) &&
                        preferences.rationaleFor(Permission.POST_APP_UPDATE_NOTIFICATIONS) == null
                    
                    ScreenState.Idle(
                        accountId = accountId,
                        appsCount = appCount,
                        canUseCaptureFeature = canUseCapture,
                        pendingApprovals = pendingApprovals,
                        mayShowNotificationRationale = notificationRationale,
                        invalidationTime = time,
                    )
                }
                // Runs back on viewModelScope's main dispatcher after withContext returns, as
                // LiveData.value requires.
                stateInput.value = state
            }
        }
    }
    
    
    override fun onCleared() {
        super.onCleared()
        // Ends the delegated lifecycle together with the ViewModel.
        lifecycleOwner.shutdown()
    }
    
    
    fun setAccountId(value: String?) {
        accountIdInput.value = value
    }
    
    fun requestInvalidate() {
        viewModelScope.launch {
            // StateFlow drops a value equal to the current one; elapsed-realtime nanoseconds give
            // each request a new value, so it reaches the throttled map.
            invalidationTime.value = SystemClock.elapsedRealtimeNanos()
        }
    }
    
    fun refresh() {
        // Only updates appInfoStore. It does not write invalidationTime, so no new state is
        // computed.
        appInfoStore.markSadSent()
    }
    
    fun isSyncAvailable(): Boolean {
        return appInfoStore.isSadSent
    }
    
    fun getState(): LiveData<ScreenState> = stateOutput
    
    fun onDeniedRequirements() {
        viewModelScope.launch {
            // Launched on the main dispatcher; once this runs, stateOutput stays Loading.
            stateInput.value = ScreenState.Loading
        }
    }
    
    
    sealed class ScreenState {
        
        object Loading : ScreenState()
        
        
        object Blocked : ScreenState()
        
        
        /**
         * appsCount defaults to -1, but the collector always fills it from countEntries().
         */
        data class Idle(
            val accountId: String? = null,
            val appsCount: Int = -1,
            val canUseCaptureFeature: Boolean = false,
            val pendingApprovals: List<ApprovalTarget> = emptyList(),
            val mayShowNotificationRationale: Boolean = false,
            val invalidationTime: Long = 0,
        ) : ScreenState() {
            
            fun hasAccount(): Boolean {
                return accountId != null
            }
            
            fun isCaptureFeatureUsable(): Boolean {
                // Needs both the process-wide companion flag and this state's own flag.
                return ScreenState.canUseCaptureFeature && canUseCaptureFeature
            }
            
            fun consumeCaptureFeature(): Boolean {
                if (isCaptureFeatureUsable()) {
                    // Clearing the shared flag makes every later call, on any Idle instance,
                    // return false.
                    ScreenState.canUseCaptureFeature = false
                    return true
                }
                return false
            }
            
            fun shouldShowNotificationRationale(): Boolean {
                return ScreenState.isPostNotificationsSupported && mayShowNotificationRationale
            }
            
            fun consumeNotificationRationale(): Boolean {
                if (shouldShowNotificationRationale()) {
                    // Like consumeCaptureFeature, this returns true at most once while the
                    // companion flag stays false.
                    ScreenState.isPostNotificationsSupported = false
                    return true
                }
                return false
            }
            
        }
        
        /**
         * Process-wide mutable flags. Within this class they start true (or true on API 33+) and
         * are only cleared by the consume methods.
         */
        companion object Companion {
            var canUseCaptureFeature = true
            var isPostNotificationsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        }
        
    }
    
    
    class ViewModelFactory(context: Context) : ViewModelProvider.Factory {
        /**
         * Holds the application context so the ViewModel keeps no reference to the caller's
         * Activity.
         */
        private val appContext = context.applicationContext
        
        
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MainScreenScope(appContext) as T
        }
        
    }
    
    
}
