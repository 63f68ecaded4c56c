/*
 * Binds the profile_edit layout, whose root is a FrameLayout, to twenty-one typed child views:
 * five barriers, a save button, a floating action button, a name input, two guidelines, two images
 * and nine detail texts. inflate creates the tree and forwards it to bind. bind checks each child
 * in field order and throws on the first absent id. Only bind calls the private constructor, and
 * only once every lookup has returned a view, so no public field of a binding is null.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;

import com.zenvevex.presentation.common.view.ContentResolvableImageView;
import com.zenvevex.presentation.common.view.NetworkShapeableImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileEditBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to FrameLayout only at the final constructor call.
   */
  private final FrameLayout rootView;

  /**
   * The five barriers are looked up in the order top, middle, bottom, start, end, and that order
   * decides which id a failure reports.
   */
  public final Barrier barrierTop;

  public final Barrier barrierMiddle;

  public final Barrier barrierBottom;

  public final Barrier barrierStart;

  public final Barrier barrierEnd;

  public final Button saveButton;

  /**
   * Typed as the Material FloatingActionButton, so the view under edit_fab must be that class or a
   * subclass.
   */
  public final FloatingActionButton editFab;

  public final EditText nameInput;

  /**
   * Holds the view with id guideline_center.
   */
  public final Guideline guidelineStart;

  /**
   * Holds the view with id guideline_right.
   */
  public final Guideline guidelineEnd;

  public final NetworkShapeableImageView avatarImage;

  public final ContentResolvableImageView coverImage;

  /**
   * detailText1 through detailText9 map one to one onto the ids detailText1 through detailText9
   * and are looked up in that numeric order.
   */
  public final TextView detailText1;

  public final TextView detailText2;

  public final TextView detailText3;

  public final TextView detailText4;

  public final TextView detailText5;

  public final TextView detailText6;

  public final TextView detailText7;

  public final TextView detailText8;

  public final TextView detailText9;

  /**
   * Private, so every instance comes from bind after all twenty-one lookups have succeeded.
   */
  private ProfileEditBinding(FrameLayout rootView, Barrier barrierTop, Barrier barrierMiddle,
      Barrier barrierBottom, Barrier barrierStart, Barrier barrierEnd, Button saveButton,
      FloatingActionButton editFab, EditText nameInput, Guideline guidelineStart,
      Guideline guidelineEnd, NetworkShapeableImageView avatarImage,
      ContentResolvableImageView coverImage, TextView detailText1, TextView detailText2,
      TextView detailText3, TextView detailText4, TextView detailText5, TextView detailText6,
      TextView detailText7, TextView detailText8, TextView detailText9) {
    this.rootView = rootView;
    this.barrierTop = barrierTop;
    this.barrierMiddle = barrierMiddle;
    this.barrierBottom = barrierBottom;
    this.barrierStart = barrierStart;
    this.barrierEnd = barrierEnd;
    this.saveButton = saveButton;
    this.editFab = editFab;
    this.nameInput = nameInput;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.avatarImage = avatarImage;
    this.coverImage = coverImage;
    this.detailText1 = detailText1;
    this.detailText2 = detailText2;
    this.detailText3 = detailText3;
    this.detailText4 = detailText4;
    this.detailText5 = detailText5;
    this.detailText6 = detailText6;
    this.detailText7 = detailText7;
    this.detailText8 = detailText8;
    this.detailText9 = detailText9;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ProfileEditBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor sized by a parent's layout params.
    return inflate(inflater, null, false);
  }

  public static ProfileEditBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true the root is added by hand
    // below, and a null parent then throws at addView.
    View root = inflater.inflate(R.layout.profile_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileEditBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the same order as the constructor parameters. The first null jumps past the
    // return with id still set to that view's id.
    missingId: {
      id = R.id.barrier_top;
      Barrier barrierTop = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierTop == null) {
        break missingId;
      }

      id = R.id.barrier_middle;
      Barrier barrierMiddle = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierMiddle == null) {
        break missingId;
      }

      id = R.id.barrier_bottom;
      Barrier barrierBottom = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierBottom == null) {
        break missingId;
      }

      id = R.id.barrier_start;
      Barrier barrierStart = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierStart == null) {
        break missingId;
      }

      id = R.id.barrier_end;
      Barrier barrierEnd = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.edit_fab;
      // A non-null view of another class under this id throws ClassCastException here instead of
      // reaching the missing-view message.
      FloatingActionButton editFab =
          (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (editFab == null) {
        break missingId;
      }

      id = R.id.nameInput;
      EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      // The two guideline ids fill guidelineStart and then guidelineEnd; swapping these blocks
      // changes which id is reported when both are missing.
      id = R.id.guideline_center;
      Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.avatarImage;
      NetworkShapeableImageView avatarImage =
          (NetworkShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.coverImage;
      ContentResolvableImageView coverImage =
          (ContentResolvableImageView) ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.detailText1;
      TextView detailText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText1 == null) {
        break missingId;
      }

      id = R.id.detailText2;
      TextView detailText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText2 == null) {
        break missingId;
      }

      id = R.id.detailText3;
      TextView detailText3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText3 == null) {
        break missingId;
      }

      id = R.id.detailText4;
      TextView detailText4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText4 == null) {
        break missingId;
      }

      id = R.id.detailText5;
      TextView detailText5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText5 == null) {
        break missingId;
      }

      id = R.id.detailText6;
      TextView detailText6 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText6 == null) {
        break missingId;
      }

      id = R.id.detailText7;
      TextView detailText7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText7 == null) {
        break missingId;
      }

      id = R.id.detailText8;
      TextView detailText8 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText8 == null) {
        break missingId;
      }

      id = R.id.detailText9;
      TextView detailText9 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText9 == null) {
        break missingId;
      }

      // rootView is cast only here, so a root that is not a FrameLayout but has every child still
      // passes all the lookups and then throws ClassCastException.
      return new ProfileEditBinding((FrameLayout) rootView, barrierTop, barrierMiddle, barrierBottom,
          barrierStart, barrierEnd, saveButton, editFab, nameInput, guidelineStart, guidelineEnd,
          avatarImage, coverImage, detailText1, detailText2, detailText3, detailText4, detailText5,
          detailText6, detailText7, detailText8, detailText9);
    }
    // For example, if detailText4 and detailText9 are both absent, id still holds the detailText4
    // id, because the break happens before detailText9 is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
