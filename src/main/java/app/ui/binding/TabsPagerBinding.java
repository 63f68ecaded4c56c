/*
 * Binds the tabs_pager layout: a ConstraintLayout root with an app bar, a ViewPager2, a TabLayout
 * and a MaterialToolbar. inflate creates the tree and forwards it to bind. bind looks up four
 * children and throws on the first absent one. contentRoot is not looked up but taken from
 * rootView, so contentRoot and getRoot() are the same object.
 */
package app.ui.binding;

import com.zenvevex.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabsPagerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppBarLayout appBar;

  /**
   * The same object as rootView, not a separate child view.
   */
  public final ConstraintLayout contentRoot;

  public final ViewPager2 pager;

  public final TabLayout tabs;

  public final MaterialToolbar toolbar;

  private TabsPagerBinding(ConstraintLayout rootView, AppBarLayout appBar,
      ConstraintLayout contentRoot, ViewPager2 pager, TabLayout tabs, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentRoot = contentRoot;
    this.pager = pager;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TabsPagerBinding inflate(LayoutInflater inflater) {
    // With no parent, the root is left unattached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  public static TabsPagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand below; a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.tabs_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TabsPagerBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // The root is cast here, after the app bar lookup, so a root that is not a ConstraintLayout
      // but has an app_bar child throws ClassCastException here. This assignment never triggers
      // the missing-view path.
      ConstraintLayout contentRoot = (ConstraintLayout) rootView;

      id = R.id.pager;
      ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The lookups run in the order app_bar, pager, tabs, toolbar, and that order decides which
      // id is reported first.
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new TabsPagerBinding((ConstraintLayout) rootView, appBar, contentRoot, pager, tabs,
          toolbar);
    }
    // For example, with both the pager and the tabs absent, only the pager id is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
