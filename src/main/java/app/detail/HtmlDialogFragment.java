/*
 * Shows the download agreement as HTML in an alert dialog with clickable links and passes the
 * user's choice to a listener found through ParentCallbacks. Agreeing first records acceptance in
 * DistributionPrefs and then calls onConfirm; cancelling calls onCancel. Link handling is added in
 * onResume, once for each created dialog, because the message view is looked up on the dialog that
 * already exists.
 */
package app.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenvevex.R;

import app.core.DistributionPrefs;
import util.ParentCallbacks;

public class HtmlDialogFragment extends DialogFragment {
  public interface HtmlDialogListener {
    void onConfirm();
    void onCancel();
  }

  /**
   * Tracks whether the current dialog's message view already has link handling.
   */
  private boolean linkified = false;

  private HtmlDialogListener findCallback() {
    return (HtmlDialogListener) ParentCallbacks.find(this);
  }

  /**
   * Looks up the listener of the given fragment; may return null.
   */
  static HtmlDialogListener callbackOf(HtmlDialogFragment fragment) {
    return fragment.findCallback();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Reset so that a dialog built again, for example after recreation, gets its links enabled on
    // its first resume.
    linkified = false;

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        HtmlDialogListener listener = callbackOf(HtmlDialogFragment.this);
        // Without a listener neither button has any effect, and acceptance is not recorded.
        if (listener == null) return;

        switch (which) {
          case DialogInterface.BUTTON_NEGATIVE:
            listener.onCancel();
            break;

          case DialogInterface.BUTTON_POSITIVE:
            // Acceptance is stored before onConfirm runs, so the listener can already see it.
            DistributionPrefs.setAgreementAccepted(requireContext());
            listener.onConfirm();
            break;
        }
      }
    };

    return new AlertDialog.Builder(requireActivity())
        .setTitle(R.string.download_agreement_title)
        .setMessage(Html.fromHtml(getString(R.string.download_agreement_text)))
        .setPositiveButton(R.string.download_agreement_agree, clickListener)
        .setNegativeButton(R.string.download_agreement_cancel, clickListener)
        .create();
  }

  @Override
  public void onResume() {
    super.onResume();

    if (linkified) {
      return; // already linkified once
    }

    linkified = true;
    TextView textView = (TextView) requireDialog().findViewById(android.R.id.message);
    if (textView != null) {
      // LinkMovementMethod makes the links in the HTML message respond to taps.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      // Pins the text to the default color of its current color list.
      textView.setTextColor(textView.getTextColors().getDefaultColor());
    }
  }
}
