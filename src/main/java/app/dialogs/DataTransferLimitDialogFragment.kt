package app.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zenvevex.R

/** Tells that a download stopped because the service's monthly data transfer limit is exceeded. */
class DataTransferLimitDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.data_transfer_limit_title)
            .setMessage(R.string.data_transfer_limit_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
