/*
 * Shows a non-cancelable tips alert whose positive button starts the onboarding activity and whose
 * negative button shows a short toast and dismisses. The companion show method is the entry point
 * and attaches at most one instance, tagged with the class's simple name.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zenvevex.R
import com.zenvevex.activity.CaptureFeatureOnboardingActivity

class CaptureFeatureDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches do not close the dialog, so one of the two buttons is
        // the only way out.
        isCancelable = false

        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.app_detail_capture_media_dialog_tips_title)
            .setMessage(R.string.app_detail_capture_media_dialog_tips_description)
            .setPositiveButton(R.string.app_detail_capture_media_dialog_tips_positive) { _, _ ->
                startActivity(CaptureFeatureOnboardingActivity.createIntent(requireContext()))
            }
            .setNegativeButton(R.string.app_detail_capture_media_dialog_tips_negative) { _, _ ->
                Toast.makeText(
                    requireContext(),
                    R.string.app_detail_capture_media_dialog_tips_description_negative,
                    Toast.LENGTH_SHORT
                ).show()
                dismiss()
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, immediately: Boolean) {
            val tag = CaptureFeatureDialog::class.java.simpleName
            // An existing fragment under this tag suppresses a second copy. With show the add is
            // committed later, so two quick calls can both pass this check; showNow commits before
            // returning.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                val fragment = CaptureFeatureDialog()

                if (immediately) {
                    fragment.showNow(fragmentManager, tag)
                } else {
                    fragment.show(fragmentManager, tag)
                }
            }
        }

    }
}
