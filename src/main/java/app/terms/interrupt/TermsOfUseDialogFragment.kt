/*
 * Builds an AlertDialog that first shows a loading text, then from a coroutine swaps in the
 * fetched terms or an error text. The loaded flag links the two: the coroutine writes it when the
 * fetch ends, and the positive button reads it at click time.
 */
package app.terms.interrupt

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.terms.ApiClient
import app.terms.ApiSuccess
import com.zenvevex.R
import kotlinx.coroutines.launch
import util.ParentCallbacks

/**
 * Shows the account's new terms of use. Agree and Later report to the parent's AgreementCallback; when the terms
 * could not be loaded the positive button retries instead.
 */
class TermsOfUseDialogFragment : DialogFragment() {
    /**
     * Looked up anew on each access, so clicks reach whichever parent is current; when none is
     * found the ?. calls do nothing.
     */
    private val callback: AgreementCallback?
        get() = ParentCallbacks.find(this)

    private var loaded = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches leave the dialog open, so only the buttons close it.
        isCancelable = false
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.terms_of_use_title)
            .setMessage(R.string.terms_of_use_loading)
            .setPositiveButton(R.string.terms_of_use_agree) { _, _ -> if (loaded) callback?.onAgree() else callback?.onRetry() }
            .setNegativeButton(R.string.terms_of_use_later) { _, _ -> callback?.onLater() }
            .create()
        // Runs in the fragment's lifecycleScope, so the fetch is cancelled if the fragment is
        // destroyed first.
        lifecycleScope.launch {
            val update = ApiClient(requireContext()).getTermsOfUseUpdate()
            loaded = update is ApiSuccess
            dialog.setMessage(if (update is ApiSuccess) update.value.termsOfUse else getString(R.string.terms_of_use_error))
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
            if (!loaded) dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setText(R.string.terms_of_use_retry)
        }
        return dialog
    }
}
