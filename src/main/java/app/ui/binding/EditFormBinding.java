/*
 * Holds typed references to the children of an already inflated edit form whose root is a
 * FrameLayout. bind finds each required child by id in a fixed order. If any child is absent, it
 * stops at the first such id and throws with that id's resource name; otherwise it hands every
 * view to the private constructor. The included progress frame is wrapped in its own
 * ProgressFrameBinding before it is stored, so callers reach its children through includedContent.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EditFormBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to FrameLayout; getRoot returns it so a caller can attach or
   * show the whole form.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Field names differ from layout ids: this Group comes from R.id.divider_1, the two separators
   * from divider_2 and divider_3, and secondaryGroup from divider_4.
   */
  @NonNull
  public final Group primaryGroup;

  @NonNull
  public final View separatorTop;

  @NonNull
  public final View separatorBottom;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Paired with inputLayout through the ids text_input_layout and edit_text_1, while
   * secondInputLayout and secondInputEdit come from text_input_layout_2 and edit_text_2.
   */
  @NonNull
  public final TextInputEditText inputEdit;

  @NonNull
  public final Group secondaryGroup;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Button fourthButton;

  @NonNull
  public final Button fifthButton;

  /**
   * Found under R.id.image_cancel and looked up between button_5 and button_6.
   */
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final Button sixthButton;

  @NonNull
  public final Button seventhButton;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final TextInputEditText secondInputEdit;

  /**
   * A binding rather than a raw View: bind finds the view under R.id.included_content and wraps it
   * with ProgressFrameBinding.bind.
   */
  @NonNull
  public final ProgressFrameBinding includedContent;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument
   * exists.
   */
  private EditFormBinding(@NonNull FrameLayout rootView, @NonNull Group primaryGroup,
      @NonNull View separatorTop, @NonNull View separatorBottom, @NonNull TextView labelText,
      @NonNull TextInputLayout inputLayout, @NonNull TextInputEditText inputEdit,
      @NonNull Group secondaryGroup, @NonNull TextView hintText, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull Button thirdButton, @NonNull Button fourthButton,
      @NonNull Button fifthButton, @NonNull ImageView iconImage, @NonNull Button sixthButton,
      @NonNull Button seventhButton, @NonNull TextInputLayout secondInputLayout,
      @NonNull TextInputEditText secondInputEdit, @NonNull ProgressFrameBinding includedContent) {
    this.rootView = rootView;
    this.primaryGroup = primaryGroup;
    this.separatorTop = separatorTop;
    this.separatorBottom = separatorBottom;
    this.labelText = labelText;
    this.inputLayout = inputLayout;
    this.inputEdit = inputEdit;
    this.secondaryGroup = secondaryGroup;
    this.hintText = hintText;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.iconImage = iconImage;
    this.sixthButton = sixthButton;
    this.seventhButton = seventhButton;
    this.secondInputLayout = secondInputLayout;
    this.secondInputEdit = secondInputEdit;
    this.includedContent = includedContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates nothing; rootView must already hold every required child and be a FrameLayout, or the
   * cast in the final return throws ClassCastException.
   */
  @NonNull
  public static EditFormBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id.
    int id;
    // Order matters for the message: if both button_3 and hint_text were absent, id would hold
    // R.id.hint_text when the block is left, because hint_text is checked first.
    missingId: {
      id = R.id.divider_1;
      Group primaryGroup = ViewBindings.findChildViewById(rootView, id);
      if (primaryGroup == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View separatorTop = ViewBindings.findChildViewById(rootView, id);
      if (separatorTop == null) {
        break missingId;
      }

      id = R.id.divider_3;
      View separatorBottom = ViewBindings.findChildViewById(rootView, id);
      if (separatorBottom == null) {
        break missingId;
      }

      id = R.id.topic;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.edit_text_1;
      // Each local is typed by its declaration, so a child of another class under this id fails
      // with ClassCastException rather than taking the missing-view path.
      TextInputEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = R.id.divider_4;
      Group secondaryGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondaryGroup == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.button_1;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.button_2;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.button_3;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.button_4;
      Button fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.button_5;
      Button fifthButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      id = R.id.image_cancel;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.button_6;
      Button sixthButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthButton == null) {
        break missingId;
      }

      id = R.id.button_7;
      Button seventhButton = ViewBindings.findChildViewById(rootView, id);
      if (seventhButton == null) {
        break missingId;
      }

      id = R.id.text_input_layout_2;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.edit_text_2;
      TextInputEditText secondInputEdit = ViewBindings.findChildViewById(rootView, id);
      if (secondInputEdit == null) {
        break missingId;
      }

      id = R.id.included_content;
      // Found as a plain View first, so a missing include takes the same missing-id path as the
      // other children.
      View includedContent = ViewBindings.findChildViewById(rootView, id);
      if (includedContent == null) {
        break missingId;
      }
      // Any check of the include's own children happens inside ProgressFrameBinding.bind, after
      // every other lookup here has passed.
      ProgressFrameBinding binding_includedContent = ProgressFrameBinding.bind(includedContent);

      return new EditFormBinding((FrameLayout) rootView, primaryGroup, separatorTop,
          separatorBottom, labelText, inputLayout, inputEdit, secondaryGroup, hintText,
          firstButton, secondButton, thirdButton, fourthButton, fifthButton, iconImage, sixthButton,
          seventhButton, secondInputLayout, secondInputEdit, binding_includedContent);
    }
    // Turns the numeric id into its resource name, so the message names the absent view, for
    // example the name of R.id.button_3 if that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning, so a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
