/*
 * Gives typed access to the text view of the simple text item layout; bind looks it up once, and
 * the binding keeps the root and that view.
 */
package databinding;

import com.zenvevex.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds typed references to the views of R.layout.simple_text_item.
 */
public final class SimpleTextItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView text;

  private SimpleTextItemBinding(@NonNull FrameLayout rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleTextItemBinding bind(@NonNull View rootView) {
    int id = R.id.text;
    // The lookup searches the views below rootView, not rootView itself.
    TextView text = ViewBindings.findChildViewById(rootView, id);
    if (text == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // rootView must be a FrameLayout, or the cast throws ClassCastException.
    return new SimpleTextItemBinding((FrameLayout) rootView, text);
  }
}
