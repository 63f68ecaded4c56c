/*
 * Shows a non-cancelable full-screen dialog that steps through a description page, a package-query
 * page and, when needed, a notification-permission page, then tells a parent callback about the
 * agreement and dismisses itself. The view model owns the page sequence. This fragment observes
 * its uiState, redraws one shared layout for each page and rebinds the action button. Every button
 * path ends in requestNextPage, either directly or after a permission prompt or settings screen
 * returns, so the flow moves on whether or not the permission was granted.
 */
package app.terms.interrupt

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.activity.result.launch
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import app.dialogs.FullScreenDialogFragment
import app.extensions.ClickDebounceKt
import app.ui.binding.ProfileHeaderBinding
import app.update.notify.PostNotificationsRationaleDialog
import com.zenvevex.R
import notification.NotificationSettingsContract
import permission.Permission
import permission.PermissionDecision
import permission.PermissionResult
import permission.Permissions
import util.ParentCallbacks

class AgreementDialogFragment : FullScreenDialogFragment() {

  /**
   * Scoped to this fragment and built by the factory, so the current page survives configuration
   * changes.
   */
  private val viewModel by viewModels<OnLaunchAgreementScreenScope> { createViewModelFactory() }

  /**
   * Both launchers are registered as property initializers, because the Activity Result API
   * requires registration before the fragment is created.
   */
  private val notificationPermissionLauncher =
    registerForActivityResult(Permissions.requestContract()) { onPermissionResult(it) }
  private val permissionSettingsLauncher =
    registerForActivityResult(NotificationSettingsContract()) { onSettingsResult(it) }

  /**
   * When this returns null, the dialog still dismisses on completion, but no one is told of the
   * agreement.
   */
  private fun getListener(): AgreementCallback? = ParentCallbacks.find(this)

  private fun createViewModelFactory(): OnLaunchAgreementScreenScope.AgreementViewModelFactory {
    return OnLaunchAgreementScreenScope.AgreementViewModelFactory(requireContext())
  }

  /**
   * Back is routed here by the callback in onCreateDialog. It sets result 10 on the host activity
   * and finishes its whole task, so backing out cannot skip past the agreement.
   */
  private fun handleBackPress() {
    requireActivity().setResult(10)
    requireActivity().finishAndRemoveTask()
  }

  private fun renderState(binding: ProfileHeaderBinding, state: OnLaunchAgreementScreenScope.State) {
    when (state) {
      is OnLaunchAgreementScreenScope.State.IdleState -> {
        // The pages are done: the parent records the agreement and goes on to the next target.
        getListener()?.onAgree()
        dismiss()
      }
      is OnLaunchAgreementScreenScope.State.Loaded -> {
        val page = state.page
        // The trailing let turns this when into an expression, so the compiler requires a branch
        // for every Page subtype.
        when (page) {
          OnLaunchAgreementScreenScope.Page.DescriptionPage -> {
            binding.apply {
              logoImage.setImageResource(R.drawable.ic_arrow_downward_24dp)
              firstLayout.visibility = View.VISIBLE
              secondLayout.visibility = View.GONE
              footerLayout.visibility = View.GONE
              actionButton.setText(R.string.desc_page_action_title)
              ClickDebounceKt.setDebouncedClickListener(actionButton) {
                onDescriptionConfirmed(it)
              }
            }
          }
          OnLaunchAgreementScreenScope.Page.QueryPackagesPage -> {
            binding.apply {
              logoImage.setImageResource(R.drawable.ic_baseline_apps_24)
              firstLayout.visibility = View.INVISIBLE
              secondLayout.visibility = View.VISIBLE
              footerLayout.visibility = View.GONE
              actionButton.setText(R.string.query_packages_page_action_title)
              ClickDebounceKt.setDebouncedClickListener(actionButton) {
                onQueryPackagesConfirmed(it)
              }
            }
          }
          is OnLaunchAgreementScreenScope.Page.NotificationPerm -> {
            binding.apply {
              logoImage.setImageResource(R.drawable.ic_baseline_notifications_24)
              firstLayout.visibility = View.INVISIBLE
              secondLayout.visibility = View.GONE
              footerLayout.visibility = View.VISIBLE
              actionButton.setText(R.string.notification_perm_page_action_title)
              ClickDebounceKt.setDebouncedClickListener(actionButton) {
                onNotificationConfirmed(page, it)
              }
            }
          }
        }.let { }
      }
    }
  }

  private fun onDescriptionConfirmed(view: View) {
    viewModel.requestNextPage()
  }

  private fun onQueryPackagesConfirmed(view: View) {
    viewModel.requestNextPage()
  }

  private fun onNotificationConfirmed(page: OnLaunchAgreementScreenScope.Page.NotificationPerm, view: View) {
    // The runtime prompt exists only from API 33 and is used only when the view model found it may
    // still be shown. Otherwise the notification settings screen opens. On API 32, for example,
    // the page always carries false, so settings opens.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && page.shouldShowRuntimePermission) {
      notificationPermissionLauncher.launch(Permission.POST_APP_UPDATE_NOTIFICATIONS)
    } else {
      permissionSettingsLauncher.launch()
    }
  }

  /**
   * The settings screen returns no data, so the permission state is read again from the activity
   * to pick the toast. The page advances whatever the outcome.
   */
  private fun onSettingsResult(result: Unit) {
    val launcher =
      PostNotificationsRationaleDialog.permissionRequester(requireActivity())

    when (launcher) {
      is PermissionDecision.Denied -> {
        Toast.makeText(requireContext(), R.string.settings_post_notification_permission_denied, Toast.LENGTH_SHORT).show()
      }
      is PermissionDecision.Granted -> {
        Toast.makeText(requireContext(), R.string.settings_post_notification_permission_granted, Toast.LENGTH_SHORT).show()
      }
      is PermissionDecision.NeedsRationale -> error("dead code")
    }

    viewModel.requestNextPage()
  }

  /**
   * An Unknown outcome gets the same denied message as a full denial. From the notification page
   * the following requestNextPage always ends the flow.
   */
  private fun onPermissionResult(result: Map<String, Boolean>) {
    val isGranted = Permissions.resultOf(requireActivity(), result)

    when (isGranted) {
      is PermissionResult.DeniedPartially -> {
        Toast.makeText(requireContext(), R.string.settings_post_notification_permission_denied_partially, Toast.LENGTH_SHORT).show()
      }
      is PermissionResult.GrantedAll -> {
        Toast.makeText(requireContext(), R.string.settings_post_notification_permission_granted, Toast.LENGTH_SHORT).show()
      }
      is PermissionResult.Unknown -> {
        Toast.makeText(requireContext(), R.string.settings_post_notification_permission_denied, Toast.LENGTH_SHORT).show()
      }
    }

    viewModel.requestNextPage()
  }

  @SuppressLint("InflateParams")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // With cancel disabled, touches outside cannot dismiss the dialog, and back reaches only the
    // callback below.
    isCancelable = false
    val binding = ProfileHeaderBinding.inflate(layoutInflater)
    val dialog = super.onCreateDialog(savedInstanceState) as ComponentDialog
    dialog.setContentView(binding.root)

    dialog.onBackPressedDispatcher.addCallback(this) {
      handleBackPress()
    }

    binding.labelText.text = getString(R.string.app_name_help_text, getString(R.string.notification_perm_page_action_title))

    // distinctUntilChanged drops an equal repeated state, such as a second
    // Loaded(QueryPackagesPage), so the layout is not rebound needlessly. Using the dialog as
    // lifecycle owner delivers states only while it is shown.
    viewModel.uiState
      .distinctUntilChanged()
      .observe(dialog) { renderState(binding, it) }
    return dialog
  }

  /**
   * The activity is handed over on every attach, so after recreation the weak reference points at
   * the new activity.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    viewModel.activity = requireActivity()
  }

}
