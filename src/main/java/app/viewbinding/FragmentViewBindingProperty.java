/*
 * Read-only property delegate that builds a ViewBinding from a fragment's view on first read and
 * caches it until the view lifecycle is destroyed. getValue checks the caller and the view, then
 * runs the binder once. It also registers an ON_DESTROY observer on the view lifecycle that clears
 * the cache. After a view is recreated, the next read binds the new view instead of returning a
 * stale binding.
 */
package app.viewbinding;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.Lifecycle;

import androidx.viewbinding.ViewBinding;

import app.extensions.LifecycleExtensionsKt;

import android.view.View;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadOnlyProperty;

import kotlin.reflect.KProperty;

public final class FragmentViewBindingProperty<T extends ViewBinding> implements ReadOnlyProperty<Fragment, T> {
  private final Fragment fragment;
  private final Function1<View, T> binder;
  /**
   * Cached binding: null before the first read and again after the view lifecycle's ON_DESTROY.
   */
  private T binding;

  public FragmentViewBindingProperty(Fragment fragment, Function1<? super View, ? extends T> binder) {
    Intrinsics.checkNotNullParameter(fragment, "fragment");
    Intrinsics.checkNotNullParameter(binder, "binder");
    this.fragment = fragment;
    // The cast holds for reading, because a binder that takes any supertype of View and returns a
    // subtype of T can be used as View to T.
    this.binder = (Function1<View, T>) binder;
  }

  private static final Unit clearBinding(FragmentViewBindingProperty<?> delegate) {
    delegate.binding = null;
    return Unit.INSTANCE;
  }

  @Override
  public T getValue(Fragment thisRef, KProperty<?> property) {
    Intrinsics.checkNotNullParameter(thisRef, "thisRef");
    Intrinsics.checkNotNullParameter(property, "property");
    FragmentViewBindingProperty<T> self = this;
    // The delegate belongs to the fragment it was created for, so reading it through any other
    // fragment fails.
    if (!Intrinsics.areEqual(thisRef, fragment)) {
      throw new IllegalStateException("Check failed.");
    }
    // getView is null before the view is created and after it is destroyed. Reading in either
    // window throws instead of binding.
    if (thisRef.getView() == null) {
      throw new IllegalArgumentException("Don't touch this property after a view is destroyed or make sure the view is initialized");
    }
    if (binding == null) {
      final Function1<View, T> bind = this.binder;
      final View view = thisRef.requireView();
      Intrinsics.checkNotNullExpressionValue(view, "requireView(...)");
      binding = bind.invoke(view);
      // The observer is registered once per created binding, on the current view's lifecycle. A
      // later view gets its own binding and observer.
      LifecycleExtensionsKt.observeEvent(thisRef.getViewLifecycleOwner().getLifecycle(), Lifecycle.Event.ON_DESTROY, null,
          () -> clearBinding(self));
    }
    final T result = binding;
    // Reached only if the binder itself returned null.
    if (result == null) {
      throw new IllegalArgumentException("Required value was null.");
    }
    return result;
  }
}
