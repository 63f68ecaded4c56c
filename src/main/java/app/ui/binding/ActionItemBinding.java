/*
 * Wraps a view inflated from action_item; bind() looks up its one required child and throws when
 * it is absent, so a built binding never holds a null actionText.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds typed references to the views of R.layout.action_item.
 */
public final class ActionItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView actionText;

  private ActionItemBinding(@NonNull FrameLayout rootView, @NonNull TextView actionText) {
    this.rootView = rootView;
    this.actionText = actionText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionItemBinding bind(@NonNull View rootView) {
    int id = R.id.action_text;
    TextView actionText = ViewBindings.findChildViewById(rootView, id);
    if (actionText == null) {
      // The message names the id by its resource name rather than its number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast needs the root itself to be a FrameLayout; any other root throws ClassCastException
    // here.
    return new ActionItemBinding((FrameLayout) rootView, actionText);
  }
}
