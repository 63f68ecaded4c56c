/*
 * Holds typed references to the views of the header layout so callers need no repeated id lookups.
 * Either inflate overload builds the view tree and hands it to bind. bind looks up seven required
 * children by id and stops at the first one that is absent, throwing an exception that names it.
 * The constructor is private and bind calls it only after every lookup succeeds, so each public
 * field of a returned binding is non-null.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.zenvevex.presentation.common.view.NetworkImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HeaderBinding implements ViewBinding {
  /**
   * The same view bind searched, cast to ConstraintLayout in bind; a root of any other type throws
   * ClassCastException there, before a binding exists.
   */
  private final ConstraintLayout rootView;

  public final NetworkImageView networkImage;

  public final Group group;

  public final LinearLayout contentLayout;

  public final TextView titleText;

  public final ImageView icon;

  public final FrameLayout iconContainer;

  public final ImageView badge;

  private HeaderBinding(ConstraintLayout rootView, NetworkImageView networkImage, Group group,
      LinearLayout contentLayout, TextView titleText, ImageView icon, FrameLayout iconContainer,
      ImageView badge) {
    this.rootView = rootView;
    this.networkImage = networkImage;
    this.group = group;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.icon = icon;
    this.iconContainer = iconContainer;
    this.badge = badge;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static HeaderBinding inflate(LayoutInflater inflater) {
    // Passes no parent, so the new root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  public static HeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params
    // and the addView below does the attaching; with attachToParent true and a null parent,
    // addView throws.
    View root = inflater.inflate(R.layout.header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HeaderBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.networkImage;
      // findChildViewById searches the children of rootView, not rootView itself, so each required
      // id must sit on a descendant.
      NetworkImageView networkImage = (NetworkImageView) ViewBindings.findChildViewById(rootView, id);
      if (networkImage == null) {
        break missingId;
      }

      id = R.id.group;
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The titleText field is filled from the id headerTitleText.
      id = R.id.headerTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iconContainer;
      FrameLayout iconContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.badge;
      ImageView badge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      return new HeaderBinding((ConstraintLayout) rootView, networkImage, group, contentLayout,
          titleText, icon, iconContainer, badge);
    }
    // Reached only through a break, when id holds the first failed lookup; if icon and badge were
    // both absent, only the icon id would be named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
