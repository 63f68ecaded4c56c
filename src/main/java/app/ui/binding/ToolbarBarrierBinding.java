/*
 * Binds the toolbar_barrier layout, whose ConstraintLayout root holds nine required children: a
 * barrier, a button, an image button, three guidelines, an image and two texts. inflate builds the
 * tree and passes it to bind. bind finds the children in field order and throws
 * NullPointerException naming the first id it cannot find. Only bind reaches the private
 * constructor, and only after all nine lookups succeed, so no public field of a returned binding
 * is null.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarBarrierBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ConstraintLayout only after every child has been found.
   */
  private final ConstraintLayout rootView;

  public final Barrier barrier;

  public final Button button;

  public final ImageButton imageButton;

  /**
   * The three guidelines are bound from guideline_left, guideline_center and guideline_right, in
   * that order.
   */
  public final Guideline guidelineLeft;

  public final Guideline guidelineCenter;

  public final Guideline guidelineRight;

  public final ImageView imageView;

  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * Private, so every instance has all nine children present.
   */
  private ToolbarBarrierBinding(ConstraintLayout rootView, Barrier barrier, Button button,
      ImageButton imageButton, Guideline guidelineLeft, Guideline guidelineCenter,
      Guideline guidelineRight, ImageView imageView, TextView titleText, TextView subtitleText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.button = button;
    this.imageButton = imageButton;
    this.guidelineLeft = guidelineLeft;
    this.guidelineCenter = guidelineCenter;
    this.guidelineRight = guidelineRight;
    this.imageView = imageView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ToolbarBarrierBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  public static ToolbarBarrierBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false; when attachToParent is true the root is attached by addView
    // below, which throws on a null parent.
    View root = inflater.inflate(R.layout.toolbar_barrier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToolbarBarrierBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById looks only among the descendants of rootView, so none of these nine ids
      // may be the root's own id.
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // ImageButton is cast separately from Button; a view under imageButton that is not an
      // ImageButton throws ClassCastException instead of being reported as missing.
      id = R.id.imageButton;
      ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_center;
      Guideline guidelineCenter = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // titleText and subtitleText are checked last, so any missing barrier, button, guideline or
      // image is reported before them.
      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root cast happens after all the lookups, so a root of the wrong type with every child
      // present fails with ClassCastException, not the missing-view message.
      return new ToolbarBarrierBinding((ConstraintLayout) rootView, barrier, button, imageButton,
          guidelineLeft, guidelineCenter, guidelineRight, imageView, titleText, subtitleText);
    }
    // For example, if guideline_left and subtitleText are both absent, the exception names
    // guideline_left, since that check breaks out first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
