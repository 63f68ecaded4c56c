/*
 * Binds the settings_item layout, a ConstraintLayout root with a toolbar, an image, a checkbox,
 * three MaterialButtons, a plain button, four LinearLayout rows, a nested ConstraintLayout and a
 * title. inflate creates the layout and passes its root to bind. bind checks the thirteen children
 * in declaration order. It either returns a filled binding or throws with the resource name of the
 * first id it could not find.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class SettingsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * The four rows map in order to R.id.linear_layout_1 through linear_layout_4.
   */
  @NonNull
  public final LinearLayout firstRow;

  @NonNull
  public final MaterialCheckBox checkBox;

  /**
   * The MaterialButton fields come from material_button_primary, material_button_secondary and
   * material_button_tertiary, while actionButton is typed only as Button.
   */
  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final LinearLayout secondRow;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final LinearLayout thirdRow;

  @NonNull
  public final LinearLayout fourthRow;

  @NonNull
  public final MaterialButton tertiaryButton;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * A ConstraintLayout found under R.id.constraint_layout inside the root, separate from the root
   * ConstraintLayout that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleText;

  private SettingsItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull LinearLayout firstRow, @NonNull MaterialCheckBox checkBox,
      @NonNull MaterialButton primaryButton, @NonNull LinearLayout secondRow,
      @NonNull MaterialButton secondaryButton, @NonNull LinearLayout thirdRow,
      @NonNull LinearLayout fourthRow, @NonNull MaterialButton tertiaryButton,
      @NonNull Button actionButton, @NonNull MaterialToolbar toolbar,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.firstRow = firstRow;
    this.checkBox = checkBox;
    this.primaryButton = primaryButton;
    this.secondRow = secondRow;
    this.secondaryButton = secondaryButton;
    this.thirdRow = thirdRow;
    this.fourthRow = fourthRow;
    this.tertiaryButton = tertiaryButton;
    this.actionButton = actionButton;
    this.toolbar = toolbar;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind gets the layout's own root, while the parent only lends
    // layout params.
    View root = inflater.inflate(R.layout.settings_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.image_view;
      // Each typed assignment throws ClassCastException for a view of the wrong class; only a null
      // result leads to the missing-id message.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linear_layout_1;
      LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.material_check_box;
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.material_button_primary;
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.linear_layout_2;
      LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.material_button_secondary;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.linear_layout_3;
      LinearLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.linear_layout_4;
      LinearLayout fourthRow = ViewBindings.findChildViewById(rootView, id);
      if (fourthRow == null) {
        break missingId;
      }

      id = R.id.material_button_tertiary;
      MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The search starts from rootView's children, so this finds the inner ConstraintLayout and
      // never matches the root itself.
      id = R.id.constraint_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // All thirteen children exist here; the cast of the root is the last step that can fail.
      return new SettingsItemBinding((ConstraintLayout) rootView, imageView, firstRow, checkBox,
          primaryButton, secondRow, secondaryButton, thirdRow, fourthRow, tertiaryButton,
          actionButton, toolbar, contentLayout, titleText);
    }
    // For example, if material_toolbar is absent the message names that id, since the earlier
    // lookups succeeded and the later ones never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
