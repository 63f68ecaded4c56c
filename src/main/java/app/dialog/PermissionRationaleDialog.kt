/*
 * Explains why a permission is needed before it is requested, building the message from the
 * PermissionType stored in the fragment arguments. showRecordAudioRationale is the public entry
 * and adds at most one instance, tagged with the class's simple name. Both buttons forward to a
 * Callback resolved through ParentCallbacks, and nothing is forwarded when none is found.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvevex.R
import androidx.core.text.HtmlCompat
import util.ParentCallbacks

class PermissionRationaleDialog : DialogFragment() {
    interface Callback {
        fun onRequestPermission(target: PermissionType)
        fun onCancel()
    }

    /**
     * Each type carries two string resources, and both are inserted into the shared rationale
     * format, message first and title second.
     */
    enum class PermissionType(@StringRes val messageRes: Int, @StringRes val titleRes: Int) {
        RECORD_AUDIO(R.string.dg_dialog_permission_rationale_description_microphone, R.string.dg_dialog_permission_rationale_record_audio),
    }

    private val callback: Callback?
        get() = ParentCallbacks.find(this)

    /**
     * Throws when the arguments are missing or hold no PermissionType, so instances must be
     * created through show.
     */
    private val type: PermissionType
        get() = requireArguments().getSerializable(KEY_TYPE) as PermissionType

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = getString(type.messageRes)
        val title = getString(type.titleRes)
        val format = getString(R.string.dg_dialog_permission_rationale_description, message, title)

        return AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.dg_dialog_permission_rationale_title))
            .setMessage(HtmlCompat.fromHtml(format, 0, null, null))
            .setPositiveButton(R.string.dg_dialog_permission_rationale_request) { _, _ ->
                callback?.onRequestPermission(type)
            }
            .setNegativeButton(R.string.dg_dialog_permission_rationale_deny) { _, _ ->
                callback?.onCancel()
            }
            .create()
    }

    companion object {
        private const val KEY_TYPE = "a.type"

        /**
         * If a fragment with this tag is already attached, the request is ignored. showNow adds
         * the dialog before returning, while show leaves the add to a later commit.
         */
        private fun show(type: PermissionType, fragmentManager: FragmentManager, immediately: Boolean) {
            val tag = PermissionRationaleDialog::class.java.simpleName
            if (fragmentManager.findFragmentByTag(tag) == null) {
                PermissionRationaleDialog().also { dialog ->
                    dialog.arguments = Bundle().apply {
                        putSerializable(KEY_TYPE, type)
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

        fun showRecordAudioRationale(fragmentManager: FragmentManager, immediately: Boolean) {
            show(PermissionType.RECORD_AUDIO, fragmentManager, immediately)
        }
    }
}
