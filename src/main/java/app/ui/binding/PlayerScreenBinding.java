/*
 * Holds typed references to the player_screen layout, whose ConstraintLayout root contains a
 * media3 PlayerView, a toolbar, a scrolling text area and several labels. inflate builds the
 * layout and hands the root to bind. bind looks up each child by id in a fixed order and throws
 * with the name of the first absent id. The root itself is stored twice, as the private root and
 * as the public mainLayout, so callers can reach it under either name.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvevex.presentation.common.view.NetworkShapeableImageView;
import com.google.android.material.appbar.MaterialToolbar;

public final class PlayerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final NetworkShapeableImageView avatarImage;

  @NonNull
  public final TextView captionText;

  /**
   * Found under R.id.linear_layout_1; the view there must be a FrameLayout, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Found under R.id.nested_scroll_view, while bodyText comes from text_view_3 and captionText
   * from text_view_4.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Not a child: bind assigns the root view itself here.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView noteText;

  private PlayerScreenBinding(@NonNull ConstraintLayout rootView, @NonNull EditText inputText,
      @NonNull Guideline startGuideline, @NonNull Guideline endGuideline,
      @NonNull NetworkShapeableImageView avatarImage, @NonNull TextView captionText,
      @NonNull FrameLayout contentFrame, @NonNull NestedScrollView scrollView,
      @NonNull TextView bodyText, @NonNull PlayerView playerView, @NonNull Button retryButton,
      @NonNull MaterialToolbar toolbar, @NonNull ConstraintLayout mainLayout,
      @NonNull TextView headerText, @NonNull TextView footerText, @NonNull TextView noteText) {
    this.rootView = rootView;
    this.inputText = inputText;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.avatarImage = avatarImage;
    this.captionText = captionText;
    this.contentFrame = contentFrame;
    this.scrollView = scrollView;
    this.bodyText = bodyText;
    this.playerView = playerView;
    this.retryButton = retryButton;
    this.toolbar = toolbar;
    this.mainLayout = mainLayout;
    this.headerText = headerText;
    this.footerText = footerText;
    this.noteText = noteText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false followed by addView keeps the returned view the inflated root; inflating with
    // attach true would return the parent instead.
    View root = inflater.inflate(R.layout.player_screen, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.edit_text;
      // A view of another class throws ClassCastException at this assignment instead of reaching
      // the missing-id path; only a null result leaves the block.
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      NetworkShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.text_view_4;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.linear_layout_1;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.nested_scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.text_view_3;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast in place, not looked up, so id is not changed; a root that is not a
      // ConstraintLayout throws here before text_view, text_view_5 and text_view_6 are checked.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.text_view;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.text_view_5;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The last required child; if it alone is absent, the message names R.id.text_view_6.
      id = R.id.text_view_6;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      return new PlayerScreenBinding((ConstraintLayout) rootView, inputText, startGuideline,
          endGuideline, avatarImage, captionText, contentFrame, scrollView, bodyText, playerView,
          retryButton, toolbar, mainLayout, headerText, footerText, noteText);
    }
    // Reached only by break, with id left at the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
