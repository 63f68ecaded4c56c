/*
 * A screen model that, as soon as it is constructed, may ask the server to leave a distribution
 * and then sends a one-shot true or false on completed. It skips the request and sends true when
 * leaving is not allowed or there is no distribution id. UiState, exposed as read-only LiveData,
 * carries the uninstalling and leave-error flags. A VersionedSession is opened for the package on
 * construction and closed by reset, abort and onCleared.
 */
package com.zenvevex.presentation.pm

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.livedata.keyed.KeyedLiveData
import app.livedata.keyed.ScopedObserverRegistry
import app.session.VersionedSession
import app.terms.ApiClient
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import kotlinx.coroutines.launch

class LegacyUninstallerScreenScope constructor(
  @field:SuppressLint("StaticFieldLeak") private val appContext: Context,
  private val packageName: String,
  private val allowLeavingDistribution: Boolean,
  private val distributionId: String?
) : ViewModel() {
  private val mutableUiState: MutableLiveData<UiState> = MutableLiveData(
    UiState(
      isUninstalling = false,
      hasDistributionLeavingError = false
    )
  )

  val uiState: LiveData<UiState> = mutableUiState

  private val uninstaller: VersionedSession = VersionedSession.open(packageName, distributionId)

  private val repository = ApiClient(appContext)

  private val completionEvent = KeyedLiveData<Boolean>()

  val completed: ScopedObserverRegistry<Boolean> = completionEvent

  init {
    viewModelScope.launch {
      // Both conditions skip the network: with allowLeavingDistribution false, or with a null
      // distributionId, completion is true at once.
      if (!allowLeavingDistribution || distributionId == null) {
        // don't need to leave
        completionEvent.setValue(true)
      } else {
        when (repository.leaveDistribution(distributionId)) {
          is AuthFailure -> {
            // The auth failure and the generic API failure are handled the same way: the error
            // flag is set and completion reports false.
            mutableUiState.value = UiState(
              isUninstalling = false,
              hasDistributionLeavingError = true
            )
            completionEvent.setValue(false)
          }

          is ApiFailure -> {
            mutableUiState.value = UiState(
              isUninstalling = false,
              hasDistributionLeavingError = true
            )
            completionEvent.setValue(false)
          }

          is ApiSuccess -> completionEvent.setValue(true)
        }
      }
    }
  }

  fun reset() {
    // The session is closed but never reopened, so later calls here act on an already-closed
    // session.
    uninstaller.close()
    // UiState() takes its defaults, which clears both the uninstalling and the error flag.
    mutableUiState.value = UiState()
  }

  fun abort() {
    uninstaller.close()
  }

  override fun onCleared() {
    uninstaller.close()
    super.onCleared()
  }

  fun startUninstall() {
    // Only isUninstalling is passed, so the default also clears any earlier leave error.
    mutableUiState.value = UiState(
      isUninstalling = true
    )
  }

  class LegacyUninstallerScreenFactory(
    context: Context, private val packageName: String,
    private val allowLeavingDistribution: Boolean,
    private val distributionId: String?
  ) : ViewModelProvider.Factory {
    /**
     * The factory keeps the application context, so the model never holds an activity context.
     */
    private val appContext = context.applicationContext

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // modelClass is ignored, so this factory can only build this one model type.
      @Suppress("UNCHECKED_CAST")
      return LegacyUninstallerScreenScope(
        appContext,
        packageName,
        allowLeavingDistribution,
        distributionId
      ) as T
    }
  }

  data class UiState(
    val isUninstalling: Boolean = false,
    val hasDistributionLeavingError: Boolean = false
  )
}
