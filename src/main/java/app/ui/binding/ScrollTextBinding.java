/*
 * Binds the scroll_text layout, which has a ConstraintLayout root, a ScrollView, a TextView and a
 * MaterialToolbar. inflate creates the tree and hands it to bind. bind looks these up in that
 * order and throws on the first one missing. The private constructor runs only after all three are
 * found, so callers can use every field without null checks.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollTextBinding implements ViewBinding {
  /**
   * The root given to bind, cast to ConstraintLayout only at construction, after all three
   * lookups.
   */
  private final ConstraintLayout rootView;

  public final ScrollView scrollView;

  public final TextView textView;

  public final MaterialToolbar toolbar;

  private ScrollTextBinding(ConstraintLayout rootView, ScrollView scrollView, TextView textView,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.textView = textView;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ScrollTextBinding inflate(LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  public static ScrollTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false; when attachToParent is true the root is added by hand, and a null
    // parent then throws.
    View root = inflater.inflate(R.layout.scroll_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScrollTextBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.scrollView;
      // findChildViewById searches only below rootView, so a root whose own id is scrollView does
      // not satisfy this lookup.
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The toolbar is found by scrollToolbar, not by a shared toolbar id.
      id = R.id.scrollToolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ScrollTextBinding((ConstraintLayout) rootView, scrollView, textView, toolbar);
    }
    // If the TextView and the toolbar are both absent, id holds the textView id, because its check
    // breaks first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
