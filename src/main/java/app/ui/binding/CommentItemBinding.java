/*
 * Builds a typed holder for one comment row: bind() looks up eight required child views of the
 * root in a fixed order and, once all are found, passes them to the private constructor. The first
 * lookup that misses stops the search and becomes a NullPointerException naming that view's
 * resource, so no partial binding is ever returned. Callers reach the views through the public
 * final fields and the root LinearLayout through getRoot().
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvevex.presentation.common.view.NetworkImageView;

/**
 * Holds the views of the simple_comment_item layout (one row of the comment board).
 */
public final class CommentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton icbcAction;

  @NonNull
  public final TextView icbcCreatedAt;

  @NonNull
  public final LinearLayout icbcImageContainer;

  @NonNull
  public final TextView icbcMessage;

  @NonNull
  public final TextView icbcReply;

  @NonNull
  public final TextView icbcUserHash;

  @NonNull
  public final NetworkImageView icbcUserIcon;

  @NonNull
  public final TextView icbcUserName;

  private CommentItemBinding(@NonNull LinearLayout rootView, @NonNull ImageButton icbcAction,
      @NonNull TextView icbcCreatedAt, @NonNull LinearLayout icbcImageContainer,
      @NonNull TextView icbcMessage, @NonNull TextView icbcReply, @NonNull TextView icbcUserHash,
      @NonNull NetworkImageView icbcUserIcon, @NonNull TextView icbcUserName) {
    this.rootView = rootView;
    this.icbcAction = icbcAction;
    this.icbcCreatedAt = icbcCreatedAt;
    this.icbcImageContainer = icbcImageContainer;
    this.icbcMessage = icbcMessage;
    this.icbcReply = icbcReply;
    this.icbcUserHash = icbcUserHash;
    this.icbcUserIcon = icbcUserIcon;
    this.icbcUserName = icbcUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup and breaks out of this labeled block on a miss, so
    // id still holds the failing view's id when control reaches the throw below.
    missingId: {
      id = R.id.icbc_action;
      ImageButton icbcAction = ViewBindings.findChildViewById(rootView, id);
      if (icbcAction == null) {
        break missingId;
      }

      // For example, if icbc_action is found but icbc_created_at is not, the break leaves id at
      // R.id.icbc_created_at and the message names that view.
      id = R.id.icbc_created_at;
      TextView icbcCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (icbcCreatedAt == null) {
        break missingId;
      }

      id = R.id.icbc_image_container;
      LinearLayout icbcImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (icbcImageContainer == null) {
        break missingId;
      }

      id = R.id.icbc_message;
      TextView icbcMessage = ViewBindings.findChildViewById(rootView, id);
      if (icbcMessage == null) {
        break missingId;
      }

      id = R.id.icbc_reply;
      TextView icbcReply = ViewBindings.findChildViewById(rootView, id);
      if (icbcReply == null) {
        break missingId;
      }

      id = R.id.icbc_user_hash;
      TextView icbcUserHash = ViewBindings.findChildViewById(rootView, id);
      if (icbcUserHash == null) {
        break missingId;
      }

      id = R.id.icbc_user_icon;
      // The found view is cast to NetworkImageView on assignment, so a view of another class under
      // this id fails with ClassCastException rather than the missing-view error.
      NetworkImageView icbcUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (icbcUserIcon == null) {
        break missingId;
      }

      id = R.id.icbc_user_name;
      TextView icbcUserName = ViewBindings.findChildViewById(rootView, id);
      if (icbcUserName == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root must itself be a LinearLayout for
      // this cast.
      return new CommentItemBinding((LinearLayout) rootView, icbcAction, icbcCreatedAt,
          icbcImageContainer, icbcMessage, icbcReply, icbcUserHash, icbcUserIcon, icbcUserName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
