/*
 * Asks the user to confirm going on with a second app install and reports a "continue" choice to a
 * listener found through ParentCallbacks. Both buttons share one click handler, which checks which
 * button was pressed.
 */
package app.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenvevex.R;

import util.ParentCallbacks;

/**
 * Warns before installing a second app. Only the positive button leads to onLeaveConfirmed.
 */
public class ConfirmDialogFragment extends DialogFragment {
  public interface ConfirmListener {
    void onLeaveConfirmed();
  }

  private ConfirmListener findCallback() {
    return (ConfirmListener) ParentCallbacks.find(this);
  }

  /**
   * Looks up the listener of the given fragment; may return null.
   */
  static ConfirmListener callbackOf(ConfirmDialogFragment fragment) {
    return fragment.findCallback();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The listener is looked up at click time rather than kept in a field, so the click goes
        // to whatever parent ParentCallbacks finds at that moment.
        ConfirmListener callback = callbackOf(ConfirmDialogFragment.this);
        if (callback == null) {
          // With no listener the click does nothing, and the dialog still closes as usual.
          return;
        }

        // The cancel button reaches this check too and falls through without any callback.
        if (which == DialogInterface.BUTTON_POSITIVE) {
          callback.onLeaveConfirmed();
        }
      }
    };

    return new AlertDialog.Builder(requireActivity())
        .setTitle(R.string.second_app_install_warn_title)
        .setMessage(R.string.second_app_install_message)
        .setPositiveButton(R.string.second_app_install_continue, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create();
  }
}
