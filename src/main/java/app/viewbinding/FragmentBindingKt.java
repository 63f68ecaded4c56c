/*
 * Creates a lazily bound view-binding delegate for a fragment. binder turns the fragment's root
 * view into a binding, and each call returns a fresh FragmentViewBindingProperty tied to that
 * fragment.
 */
package app.viewbinding;

import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.viewbinding.ViewBinding;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadOnlyProperty;

public final class FragmentBindingKt {
  public static final <T extends ViewBinding> ReadOnlyProperty<Fragment, T> viewBinding(
      Fragment fragment, Function1<? super View, ? extends T> binder) {
    Intrinsics.checkNotNullParameter(fragment, "<this>");
    Intrinsics.checkNotNullParameter(binder, "binder");
    // The returned delegate rejects reads made through any fragment other than the one passed
    // here.
    return new FragmentViewBindingProperty<>(fragment, binder);
  }

}
