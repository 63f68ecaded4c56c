/*
 * Runs the remote login screen. On first creation it takes a one-time token from the
 * activity-scoped LoginScreenScope and asks the fragment-scoped RemoteLoginScreenScope to log in.
 * That model's loading and UI-state LiveData then drive a loading overlay, an error group and a
 * description text. A regular-login button forwards to the host's LoginListener, which onAttach
 * requires. Both view models are created lazily and need an attached context, so they are first
 * read in onViewCreated.
 */
package com.zenvevex.presentation.auth;


import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;

import app.extensions.ClickDebounceKt;

import app.ui.binding.FragmentRemoteLoginBinding;

import app.viewbinding.FragmentBindingKt;

import com.zenvevex.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import logging.AppLogHub;

public final class RemoteLoginFragment extends Fragment {
    /**
     * The authViewModel initializer runs before this body, right after the superclass constructor;
     * the final fields credentialViewModel and viewBindingDelegate must be set here.
     */
    public RemoteLoginFragment() {
        super(R.layout.fragment_remote_login);

        // store and extras producers share one lazily resolved owner
        Lazy ownerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerStoreProvider(new FragmentProvider(this)));
        // Scoped to this fragment: FragmentProvider yields the fragment and OwnerStoreProvider
        // casts it to the owner. The NONE mode resolves the owner without synchronization. With a
        // null producer, the extras always come from that owner.
        credentialViewModel = FragmentViewModelLazyKt.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(RemoteLoginScreenScope.class),
                new StoreFromOwnerProvider(ownerLazy),
                new ExtrasFromOwnerProvider(null, ownerLazy),
                () -> {
                    // requireContext throws unless the fragment is attached, so this factory may
                    // only run once it is.
                    final Context context = requireContext();
                    return new RemoteLoginScreenScope.Factory(context);
                }
        );

        viewBindingDelegate = FragmentBindingKt.viewBinding(
                this,
                BindingFunction.INSTANCE
        );
    }

    private LoginListener findListener() {
        if (getActivity() instanceof LoginListener) {
            return (LoginListener) getActivity();
        }

        return null;
    }

    /**
     * Uses the host activity's ViewModelStore, so this LoginScreenScope is shared with the
     * activity rather than owned by this fragment.
     */
    private final Lazy<LoginScreenScope> authViewModel = FragmentViewModelLazyKt.createViewModelLazy(
            this,
            Reflection.getOrCreateKotlinClass(LoginScreenScope.class),
            new ViewModelStoreProvider(this),
            new DefaultExtrasProvider(null, this),
            () -> {
                    final Context context = requireContext();
                    return new LoginScreenScope.ViewModelFactory(context);
                }
            );

    private final Lazy<RemoteLoginScreenScope> credentialViewModel;

    /**
     * Property metadata for the binding delegate's getValue; its single entry is what getBinding
     * passes.
     */
    static final KProperty<Object>[] $$delegatedProperties = new KProperty[]{
            Reflection.property1(
                    new PropertyReference1Impl(
                            RemoteLoginFragment.class,
                            "viewBinding",
                            "getViewBinding()Lapp/ui/binding/FragmentRemoteLoginBinding;",
                            0
                    )
            )
    };

    private final ReadOnlyProperty<Fragment, FragmentRemoteLoginBinding> viewBindingDelegate;

    private FragmentRemoteLoginBinding getBinding() {
        return viewBindingDelegate.getValue(this, $$delegatedProperties[0]);
    }

    private LoginScreenScope getAuthViewModel() {
        return authViewModel.getValue();
    }

    private RemoteLoginScreenScope getCredentialViewModel() {
        return credentialViewModel.getValue();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws IllegalArgumentException at attach when the host does not implement
        // LoginListener, so such a host fails before the screen is shown.
        if (findListener() == null) {
            throw new IllegalArgumentException(
                    ((findListener() != null ? findListener().getClass().getName() : null) != null ? (findListener() != null ? findListener().getClass().getName() : null) : "An activity") +
                            " must implement " + RemoteLoginFragment.LoginListener.class.getName()
            );
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RemoteLoginFragment fragment = this;

        ClickDebounceKt.setDebouncedClickListener(
                getBinding().chooseRegularLogin,
                view1 -> onRegularLoginClicked(fragment, view1)
        );

        // Both observers are tied to the view lifecycle owner, so they stop with this view and are
        // added again on each view creation.
        getCredentialViewModel().getLoadingState().observe(
                getViewLifecycleOwner(),
                new FunctionObserver((Function1<Boolean, Unit>) loading -> applyRootVisibility(fragment, loading))
        );
        getCredentialViewModel().getUiState().observe(
                getViewLifecycleOwner(),
                new FunctionObserver((Function1<RemoteLoginScreenScope.UiState, Unit>) uiState -> applyCredentialState(fragment, uiState))
        );

        // Login is requested only on first creation. After recreation with saved state, the
        // fragment-scoped view model keeps its state, and LiveData delivers its latest values to
        // the new observers.
        if (savedInstanceState == null) {
            final LoginScreenScope authVm = getAuthViewModel();
            getCredentialViewModel().requestLogin(authVm.getOneTimeToken());
        }
    }

    private static void onRegularLoginClicked(RemoteLoginFragment fragment, View view) {
        LoginListener listener = fragment.findListener();

        if (listener != null) {
            listener.onRegularLoginRequested();
        }
    }

    /**
     * Unboxes the Boolean, so a null value throws; true shows the loading layout, and false hides
     * it with GONE.
     */
    private static Unit applyRootVisibility(RemoteLoginFragment fragment, Boolean loading) {
        fragment.getBinding().loadingLayout.getRoot().setVisibility((Boolean) loading ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }

    /**
     * Success and Failure only write a log line and leave the views unchanged. Any state other
     * than those two and Idle throws NoWhenBranchMatchedException.
     */
    private static Unit applyCredentialState(RemoteLoginFragment fragment, RemoteLoginScreenScope.UiState uiState) {
        if (Intrinsics.areEqual(uiState, RemoteLoginScreenScope.UiState.Success.INSTANCE)) {
            AppLogHub.INSTANCE.log("CredentialCreated!");
        } else if (Intrinsics.areEqual(uiState, RemoteLoginScreenScope.UiState.Failure.INSTANCE)) {
            AppLogHub.INSTANCE.log("Initializing...");
        } else if (uiState instanceof RemoteLoginScreenScope.UiState.Idle) {
            fragment.getBinding().errorText.setText(((RemoteLoginScreenScope.UiState.Idle) uiState).getGenericError());

            View errorGroup = fragment.getBinding().errorGroup;
            Intrinsics.checkNotNullExpressionValue(errorGroup, "errorGroup");

            String genericError = ((RemoteLoginScreenScope.UiState.Idle) uiState).getGenericError();
            // Example: a genericError of null, "" or "  " hides the error group, while "Timeout"
            // shows it.
            boolean isVisible = genericError != null && !StringsKt.isBlank(genericError);
            errorGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            View descriptionText = fragment.getBinding().descriptionText;
            Intrinsics.checkNotNullExpressionValue(descriptionText, "descriptionText");

            // Reads back the visibility set just above, so the description is shown exactly when
            // the error group is hidden.
            descriptionText.setVisibility(fragment.getBinding().errorGroup.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
        } else {
            throw new NoWhenBranchMatchedException();
        }

        return Unit.INSTANCE;
    }

    public interface LoginListener {
        void onRegularLoginRequested();
    }
}
