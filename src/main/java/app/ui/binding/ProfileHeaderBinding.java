/*
 * Binds the profile_header layout: a ConstraintLayout root holding three LinearLayouts, a
 * FrameLayout, an image, a label and a button. inflate creates the layout and passes its root to
 * bind. bind looks up these seven children in order and builds the binding only when all of them
 * are found; otherwise it throws with the name of the first missing id.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields do not follow id names: firstLayout is linear_layout_5, secondLayout is linear_layout_6
   * and footerLayout is linear_layout_7.
   */
  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final ImageView logoImage;

  /**
   * Found under R.id.linear_layout_field but typed as a FrameLayout, so the view under that id
   * must be a FrameLayout or bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout footerLayout;

  private ProfileHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout firstLayout, @NonNull ImageView logoImage,
      @NonNull FrameLayout frameContainer, @NonNull LinearLayout secondLayout,
      @NonNull TextView labelText, @NonNull Button actionButton,
      @NonNull LinearLayout footerLayout) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.logoImage = logoImage;
    this.frameContainer = frameContainer;
    this.secondLayout = secondLayout;
    this.labelText = labelText;
    this.actionButton = actionButton;
    this.footerLayout = footerLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the inflated root, not the parent, reaches bind; attaching is
    // done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.linear_layout_5;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      // The search starts from rootView's children, so a view with the same short id elsewhere in
      // the window is not picked up.
      id = R.id.image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.linear_layout_field;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.linear_layout_6;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.linear_layout_7;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      return new ProfileHeaderBinding((ConstraintLayout) rootView, firstLayout, logoImage,
          frameContainer, secondLayout, labelText, actionButton, footerLayout);
    }
    // Names the id being looked up when the block was left, for example R.id.button if only the
    // button was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
