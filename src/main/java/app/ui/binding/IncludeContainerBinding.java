package app.ui.binding;

import com.zenvevex.R;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Wraps a root that contains one included layout, exposed as its own nested binding.
 */
public final class IncludeContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressFrameBinding includedContent;

  private IncludeContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressFrameBinding includedContent) {
    this.rootView = rootView;
    this.includedContent = includedContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the include's root is looked up here. Its children are checked when
   * ProgressFrameBinding.bind runs on it.
   */
  @NonNull
  public static IncludeContainerBinding bind(@NonNull View rootView) {
    // The included layout must be present; otherwise the block is left with its id.
    int id;
    missingId: {
      id = R.id.included_content;
      View includedContent = ViewBindings.findChildViewById(rootView, id);
      if (includedContent == null) {
        break missingId;
      }
      // Anything this call throws is not caught here, so it does not pass through the message
      // below.
      ProgressFrameBinding binding_includedContent = ProgressFrameBinding.bind(includedContent);

      return new IncludeContainerBinding((ConstraintLayout) rootView, binding_includedContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
