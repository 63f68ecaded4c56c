/*
 * Asks the user to grant a permission in system settings, naming the permission kind from the
 * SettingsType stored in the fragment arguments. Each public show helper fixes one type and adds
 * at most one instance, tagged with the class's simple name. Button clicks are forwarded to a
 * Callback resolved through ParentCallbacks; when none is found, a click only closes the dialog.
 * The two intent builders are standalone helpers for the host to launch, and the dialog itself
 * launches nothing.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvevex.R
import androidx.core.text.HtmlCompat
import util.ParentCallbacks

class OpenSettingsDialog : DialogFragment() {
    interface Callback {
        fun onOpenSettings(target: SettingsType)
        fun onCancel()
    }

    /**
     * Resolved through the getter on every access, not cached in a field.
     */
    private val callback: Callback?
        get() = ParentCallbacks.find(this)

    /**
     * The type lives in the arguments bundle, which the fragment framework restores on recreation.
     * The cast throws if the argument is missing, so instances must come from show.
     */
    private val settingsType: SettingsType
        get() = requireArguments().getSerializable(KEY_SETTINGS) as SettingsType

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = getString(settingsType.labelRes)
        // The label string is substituted into the message format, and the result is parsed as
        // HTML with flags 0, so markup in the resource is rendered.
        val format = getString(R.string.dg_dialog_permission_message, type)

        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.dg_option_permission_title)
            .setMessage(HtmlCompat.fromHtml(format, 0, null, null))
            .setPositiveButton(R.string.dg_dialog_permission_setting) { _, _ ->
                callback?.onOpenSettings(settingsType)
            }
            .setNegativeButton(R.string.dg_dialog_permission_deny) { _, _ ->
                callback?.onCancel()
            }
            .create()
    }

    enum class SettingsType(val labelRes: Int) {
        /**
         * The MEDIA label is chosen once, when the enum is initialized: API 33 and later get the
         * media wording, and older releases get the storage wording.
         */
        MEDIA(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) R.string.dg_permission_media else R.string.dg_permission_storage),
        NOTIFICATION(R.string.dg_permission_notification),
        RECORD_AUDIO(R.string.dg_permission_record_audio),
    }

    companion object {
        private const val KEY_SETTINGS = "a.type"

        private fun show(type: SettingsType, fragmentManager: FragmentManager, immediately: Boolean) {
            val tag = OpenSettingsDialog::class.java.simpleName
            if (fragmentManager.findFragmentByTag(tag) == null) {
                // Arguments are set before showing, so the type is available in onCreateDialog and
                // again after recreation.
                OpenSettingsDialog().also { dialog ->
                    dialog.arguments = Bundle().apply {
                        putSerializable(KEY_SETTINGS, type)
                    }
                }.also { dialog ->
                    if (immediately) {
                        dialog.showNow(fragmentManager, tag)
                    } else {
                        dialog.show(fragmentManager, tag)
                    }
                }
            }
        }

        fun showMediaPermission(fragmentManager: FragmentManager, immediately: Boolean) {
            show(SettingsType.MEDIA, fragmentManager, immediately)
        }

        fun showNotificationPermission(fragmentManager: FragmentManager, immediately: Boolean) {
            show(SettingsType.NOTIFICATION, fragmentManager, immediately)
        }

        fun showRecordAudioPermission(fragmentManager: FragmentManager, immediately: Boolean) {
            show(SettingsType.RECORD_AUDIO, fragmentManager, immediately)
        }

        /**
         * Opens the system app details screen of the ZenveVex app.
         */
        fun createAppDetailsIntent(): Intent {
            return Intent().apply {
                action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package name here is a fixed literal, unlike createIntent, which uses
                // context.packageName.
                data = Uri.fromParts("package", "com.zenvevex", null)
            }
        }

        /**
         * Opens the notification settings of the app, or the app details screen on older versions.
         */
        fun createIntent(context: Context): Intent {
            // The comparison is inclusive, so API 26 itself still gets the app details screen.
            // From API 27 the notification settings action is used.
            return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                createAppDetailsIntent()
            } else {
                Intent().apply {
                    action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
                    // The package name and uid are also put under the plain string keys
                    // app_package and app_uid, next to the standard package extra.
                    putExtra("app_package", context.packageName)
                    putExtra("app_uid", context.applicationInfo.uid)
                }
            }
        }
    }
}
