/*
 * A screen model that drives an uninstall flow through a single StateFlow of states. The flow goes
 * from Initial, to Idle after reset, to Leaving while the server call runs, and then to Finished
 * or Aborted. uninstall finishes at once when there is nothing to leave, and otherwise leaves the
 * distribution first. leave aborts with a message instead. The session opened on construction is
 * closed on every path that ends in Finished or Aborted.
 */
package com.zenvevex.presentation.pm

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import logging.AppLogHub
import app.session.VersionedSession
import app.terms.ApiClient
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.AuthFailure
import com.zenvevex.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UninstallerScreenScope constructor(
  @field:SuppressLint("StaticFieldLeak") private val appContext: Context,
  val author: String,
  val packageName: String,
  val hasDistribution: Boolean,
  val distributionId: String?
) : ViewModel() {

  /**
   * Only Aborted and Finished carry data: a message resource for the user, and whether a
   * distribution was actually left.
   */
  sealed class UninstallerScreenState {
    object Initial : UninstallerScreenState()
    data class Aborted(@StringRes val messageResId: Int) : UninstallerScreenState()
    object Idle : UninstallerScreenState()
    object Leaving : UninstallerScreenState()
    data class Finished(
      val hasLeftDistribution: Boolean = false
    ) : UninstallerScreenState()
  }

  private val mutableState: MutableStateFlow<UninstallerScreenState> =
    MutableStateFlow(UninstallerScreenState.Initial)

  val state: StateFlow<UninstallerScreenState> = mutableState.asStateFlow()

  private val uninstaller: VersionedSession = VersionedSession.open(packageName, distributionId)
  private val repository = ApiClient(appContext)

  fun reset() {
    // The state becomes Idle whatever it was before, even Finished or Aborted, and isIdle checks
    // for exactly this state.
    mutableState.update { UninstallerScreenState.Idle }
  }

  fun uninstall() {
    // Both the flag and an id are required. For example, hasDistribution true with a null id goes
    // straight to Finished(false) with no server call.
    if (hasDistribution && distributionId != null) {
      leaveDistribution(distributionId)
    } else {
      finish()
    }
  }

  fun leave() {
    // With the same condition unmet, this aborts with a message, whereas uninstall would finish.
    if (hasDistribution && distributionId != null) {
      leaveDistribution(distributionId)
    } else {
      // fallback
      abort(R.string.uninstaller_nothing_to_leave)
    }
  }

  fun isInstalled(): Boolean {
    // This looks the package up statically by name and does not depend on this model's own
    // session.
    return VersionedSession.get(packageName) != null
  }

  fun isIdle(): Boolean = mutableState.value is UninstallerScreenState.Idle

  fun abort(@StringRes messageResId: Int) {
    uninstaller.close()
    mutableState.update { UninstallerScreenState.Aborted(messageResId) }
  }

  private fun leaveDistribution(distributionId: String) {
    // Leaving is published before the coroutine starts, so observers see it before any network
    // result.
    mutableState.update { UninstallerScreenState.Leaving }
    viewModelScope.launch {
      when (val result = repository.leaveDistribution(distributionId)) {
        is AuthFailure -> {
          // Both failure branches log differently but end in the same Aborted message after
          // closing the session.
          AppLogHub.error("failed to leave distribution: ${result.state}")
          uninstaller.close()
          mutableState.update {
            UninstallerScreenState.Aborted(R.string.zenvevex_error_could_not_leave_distribution)
          }
        }

        is ApiFailure -> {
          AppLogHub.error("failed to leave distribution: code=${result.code}, message=${result.error.message}")
          uninstaller.close()
          mutableState.update {
            UninstallerScreenState.Aborted(R.string.zenvevex_error_could_not_leave_distribution)
          }
        }

        is ApiSuccess -> {
          // Only this path reports hasLeftDistribution as true. The direct finish from uninstall
          // reports false.
          finish(hasLeftDistribution = true)
        }
      }
    }
  }

  private fun finish(hasLeftDistribution: Boolean = false) {
    // The session is closed before Finished is published, so observers reacting to Finished see it
    // already closed.
    uninstaller.close()

    mutableState.update {
      UninstallerScreenState.Finished(
        hasLeftDistribution = hasLeftDistribution
      )
    }
  }

  class UninstallerScreenFactory(
    context: Context,
    private val author: String,
    private val packageName: String,
    private val hasDistribution: Boolean,
    private val distributionId: String?
  ) : ViewModelProvider.Factory {
    private val appContext = context.applicationContext

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      // modelClass is ignored, and the application context is passed through so the model holds no
      // activity context.
      @Suppress("UNCHECKED_CAST")
      return UninstallerScreenScope(appContext, author, packageName, hasDistribution, distributionId) as T
    }
  }
}
