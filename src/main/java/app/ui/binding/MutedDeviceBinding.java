package app.ui.binding;

import com.zenvevex.R;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvevex.presentation.common.view.NetworkImageView;

/**
 * Holds the views of the muted_device layout (one row of the muted devices list).
 */
public final class MutedDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView name;

  @NonNull
  public final NetworkImageView userIcon;

  private MutedDeviceBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
      @NonNull TextView date, @NonNull TextView name, @NonNull NetworkImageView userIcon) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.date = date;
    this.name = name;
    this.userIcon = userIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MutedDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.user_icon;
      NetworkImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      return new MutedDeviceBinding((LinearLayout) rootView, actionButton, date, name, userIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
