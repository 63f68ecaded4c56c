/*
 * Binds the recycler_toolbar layout: a ConstraintLayout root holding a RecyclerView found by
 * listRecyclerView and a MaterialToolbar found by listToolbar. inflate builds the tree and passes
 * it to bind. bind checks the list and then the toolbar, throwing NullPointerException with the
 * first absent id, so a returned binding never has a null field.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerToolbarBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  public final MaterialToolbar toolbar;

  private RecyclerToolbarBinding(ConstraintLayout rootView, RecyclerView recyclerView,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static RecyclerToolbarBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  public static RecyclerToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false; attaching is done by addView below, which throws if parent
    // is null while attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerToolbarBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The ids here are listRecyclerView and listToolbar, so this binding only matches layouts
      // that use those two ids.
      id = R.id.listRecyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.listToolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new RecyclerToolbarBinding((ConstraintLayout) rootView, recyclerView, toolbar);
    }
    // id names whichever lookup failed first, so listRecyclerView is reported when both are
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
