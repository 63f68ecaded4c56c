/*
 * Wraps an existing FrameLayout root that must contain a progress_bar child; there is no inflate
 * path, so callers pass a built view to bind. frame and getRoot() return the same object, rootView
 * itself.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressFrameBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout frame;

  public final ProgressBar progressBar;

  private ProgressFrameBinding(FrameLayout rootView, FrameLayout frame, ProgressBar progressBar) {
    this.rootView = rootView;
    this.frame = frame;
    this.progressBar = progressBar;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ProgressFrameBinding bind(View rootView) {
    // Cast before the lookup, so a root that is not a FrameLayout throws ClassCastException before
    // the progress bar is checked.
    FrameLayout frame = (FrameLayout) rootView;

    int id = R.id.progress_bar;
    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
    // With a single required child, no labelled block is needed; the missing id is reported
    // directly.
    if (progressBar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ProgressFrameBinding((FrameLayout) rootView, frame, progressBar);
  }
}
