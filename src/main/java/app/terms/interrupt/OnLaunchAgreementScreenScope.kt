/*
 * Holds the agreement flow's page sequence as LiveData. The order is description, package query,
 * an optional notification-permission page, then an idle state that stays final. requestNextPage
 * advances from whatever page uiState currently holds. It reads the notification permission
 * decision through a weakly held activity that the fragment must set first.
 */
package app.terms.interrupt

import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.update.notify.PostNotificationsRationaleDialog
import kotlinx.coroutines.launch
import logging.AppLogHub
import permission.PermissionDecision
import java.lang.ref.WeakReference

class OnLaunchAgreementScreenScope : ViewModel() {

  /**
   * pageState reaches observers only through the mediator, whose updateState guard keeps idle
   * final.
   */
  private val pageState = MutableLiveData<State>(State.Loaded(Page.DescriptionPage))
  private val mediator = MediatorLiveData<State>()
  val uiState: LiveData<State> = mediator

  /**
   * Held weakly so the view model does not keep a destroyed activity alive.
   */
  private var activityRef = WeakReference<FragmentActivity?>(null)

  init {
    mediator.addSource(pageState) {
      mediator.updateState(it)
    }
  }

  var activity: FragmentActivity?
    get() = activityRef.get()
    set(value) {
      activityRef = WeakReference(value)
    }

  fun requestNextPage() {
    viewModelScope.launch {
      // Does nothing when uiState is idle or still unset, as it stays while nothing observes the
      // mediator.
      val currentState = uiState.value as? State.Loaded ?: return@launch
      when (currentState.page) {
        Page.DescriptionPage -> {
          pageState.value = State.Loaded(Page.QueryPackagesPage)
        }
        Page.QueryPackagesPage -> {
          // Without an activity the decision cannot be read, so the notification page is skipped
          // and the flow ends.
          val currentActivity = activity
          if (currentActivity == null) {
            pageState.value = State.IdleState
            return@launch
          }

          // A granted permission ends the flow. Otherwise the notification page carries whether
          // the runtime prompt may be used: NeedsRationale on API 33 yields
          // NotificationPerm(true), while Denied below API 33 yields NotificationPerm(false).
          pageState.value = PostNotificationsRationaleDialog.permissionRequester(currentActivity)
            .let { launcher ->
              val canAskAgain = when (launcher) {
                is PermissionDecision.Denied -> {
                  AppLogHub.instance.log("User has defined so we must not show a rationale")
                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && launcher.canAskAgain()
                }
                is PermissionDecision.Granted -> {
                  AppLogHub.instance.log("Already granted.")
                  return@let State.IdleState
                }
                is PermissionDecision.NeedsRationale -> {
                  Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                }
              }

              State.Loaded(Page.NotificationPerm(canAskAgain))
            }
        }
        is Page.NotificationPerm -> {
          pageState.value = State.IdleState
        }
      }
    }
  }

  // Once idle, further page updates are ignored.
  private fun MediatorLiveData<State>.updateState(state: State) {
    if (value !is State.IdleState) {
      value = state
    }
  }

  sealed class Page {
    data class NotificationPerm(
      val shouldShowRuntimePermission: Boolean
    ) : Page()
    object DescriptionPage : Page()
    object QueryPackagesPage : Page()
  }

  sealed class State {
    data class Loaded(
      val page: Page,
    ) : State()
    object IdleState : State()
  }


  /**
   * create ignores modelClass and always returns a new OnLaunchAgreementScreenScope, so the cast
   * holds only when this type is requested.
   */
  class AgreementViewModelFactory internal constructor(
    context: Context
  ) : ViewModelProvider.Factory {
    private val appContext = context.applicationContext

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      return OnLaunchAgreementScreenScope() as T
    }
  }

}
