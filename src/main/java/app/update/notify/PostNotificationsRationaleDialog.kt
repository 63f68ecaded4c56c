/*
 * Shows a non-cancelable rationale dialog before asking for the permission to post app update
 * notifications. show adds at most one instance, identified by fragment tag. The positive button
 * records the request through PermissionRationalePrefs and then tells the hosting parent through
 * Callback, while the negative button only dismisses. The parent is located through
 * ParentCallbacks and must implement Callback, which onAttach enforces.
 */
package app.update.notify

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.preference.PermissionRationalePrefs
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import permission.Permission
import permission.PermissionDecision
import com.zenvevex.R
import util.ParentCallbacks

class PostNotificationsRationaleDialog : DialogFragment() {
    interface Callback {
        fun onRationaleConfirmed(permission: Permission)
    }

    companion object {
        @JvmStatic
        @SuppressLint("InlinedApi")
        fun permissionRequester(activity: FragmentActivity): PermissionDecision =
            PermissionDecision.of(activity, Permission.POST_APP_UPDATE_NOTIFICATIONS)

        /**
         * If a fragment with this tag is already present, nothing is added; allowNow uses showNow,
         * which commits immediately, and otherwise show commits asynchronously.
         */
        fun show(fragmentManager: FragmentManager, allowNow: Boolean) {
            // avoid duplications
            fragmentManager.findFragmentByTag("PostNotificationsPermissionRationaleDialogFragment") ?: run {
                PostNotificationsRationaleDialog().run {
                    if (allowNow) {
                        showNow(fragmentManager, "PostNotificationsPermissionRationaleDialogFragment")
                    } else {
                        show(fragmentManager, "PostNotificationsPermissionRationaleDialogFragment")
                    }
                }
            }
        }
    }

    private val callback: Callback?
        get() = ParentCallbacks.find(this)

    /**
     * Null once the fragment has no context, in which case the click handler skips recording the
     * request.
     */
    private val notificationHelper: PermissionRationalePrefs?
        get() = context?.let { PermissionRationalePrefs.get(it) }

    @SuppressLint("InlinedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and taps outside do not dismiss the dialog; only the two buttons do.
        isCancelable = false

        return AlertDialog.Builder(requireContext()).run {
            setTitle(R.string.submit_app_bg_update_post_notifications_rationale_title)
            // The message is parsed as HTML with the positive button's label substituted into it,
            // so the text can refer to that button by name.
            setMessage(
                HtmlCompat.fromHtml(
                    getString(
                        R.string.submit_app_bg_update_post_notifications_rationale_msg,
                        getString(R.string.submit_app_bg_update_post_notifications_rationale_pos_btn)
                    ),
                    0,
                    null,
                    null
                )
            )
            setPositiveButton(
                R.string.submit_app_bg_update_post_notifications_rationale_pos_btn
            ) { _, _ ->
                notificationHelper?.permissionRequest(Permission.POST_APP_UPDATE_NOTIFICATIONS)
                callback?.onRationaleConfirmed(Permission.POST_APP_UPDATE_NOTIFICATIONS)
            }
            setNegativeButton(R.string.submit_app_bg_update_post_notifications_rationale_neg_btn, null)
            create()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast with IllegalArgumentException when no parent implements Callback.
        require(callback != null) {
            "${callback?.let { it::class.java.name } ?: "a parent component"} must implement ${
                Callback::class.simpleName
            }"
        }
    }
}
