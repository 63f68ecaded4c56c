/*
 * Builds a typed holder for the remote login screen: bind() finds five required children of the
 * ConstraintLayout root in order, and stops at the first missing one with a NullPointerException
 * naming it. The loading_layout child is an included layout, so it is found as a plain View and
 * wrapped in its own ProgressFrameBinding before the holder is built.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds typed references to the views of R.layout.fragment_remote_login.
 */
public final class FragmentRemoteLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button chooseRegularLogin;

  @NonNull
  public final TextView descriptionText;

  /**
   * A ConstraintLayout Group holds no content of its own; it controls the visibility of the views
   * it references.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorText;

  /**
   * Holds a nested binding rather than a view, so the included layout's children are reached
   * through it.
   */
  @NonNull
  public final ProgressFrameBinding loadingLayout;

  private FragmentRemoteLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button chooseRegularLogin,
      @NonNull TextView descriptionText, @NonNull Group errorGroup, @NonNull TextView errorText,
      @NonNull ProgressFrameBinding loadingLayout) {
    this.rootView = rootView;
    this.chooseRegularLogin = chooseRegularLogin;
    this.descriptionText = descriptionText;
    this.errorGroup = errorGroup;
    this.errorText = errorText;
    this.loadingLayout = loadingLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.choose_regular_login;
      Button chooseRegularLogin = ViewBindings.findChildViewById(rootView, id);
      if (chooseRegularLogin == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.error_group;
      Group errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      // Looked up as a plain View because only the include's root is needed here;
      // ProgressFrameBinding.bind takes it from there.
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      ProgressFrameBinding binding_loadingLayout = ProgressFrameBinding.bind(loadingLayout);

      // Reached only when all five lookups succeeded; the root must be a ConstraintLayout for this
      // cast.
      return new FragmentRemoteLoginBinding((ConstraintLayout) rootView, chooseRegularLogin, descriptionText,
          errorGroup, errorText, binding_loadingLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
