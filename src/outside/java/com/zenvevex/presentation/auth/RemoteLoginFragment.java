package com.zenvevex.presentation.auth;

import Q6.F_2;
import Q6.h_2;
import Q6.i_2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.extensions.ClickDebounceKt;

import app.ui.binding.FragmentRemoteLoginBinding;

import app.viewbinding.FragmentBindingKt;

import com.zenvevex.R;

import f7.l_2;

import app.collections.r_2;
import app.collections.x_2;

import logging.AppLogHub;

import n7.g_2;

/**
 * The host activity must implement LoginListener; onAttach throws otherwise.
 */
public final class RemoteLoginFragment extends Fragment {
    public RemoteLoginFragment() {
        super(R.layout.fragment_remote_login);

        // store and extras producers share one lazily resolved owner
        h_2 ownerLazy = i_2.a(Q6.l_2.NONE, new OwnerStoreProvider(new FragmentProvider(this)));
        // This view model lives in this fragment's own store, unlike the auth view model below.
        // The factory lambda runs on first access and needs an attached context.
        credentialViewModel = e0.o_2.b(
                this,
                x_2.b(RemoteLoginScreenScope.class),
                new StoreFromOwnerProvider(ownerLazy),
                new ExtrasFromOwnerProvider(null, ownerLazy),
                () -> {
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
     * The store comes from the host activity, so this view model and its one-time token are shared
     * with the activity's other fragments.
     */
    private final h_2<LoginScreenViewModel> authViewModel = e0.o_2.b(
            this,
            x_2.b(LoginScreenViewModel.class),
            new ViewModelStoreProvider(this),
            new DefaultExtrasProvider(null, this),
            () -> {
                    final Context context = requireContext();
                    return new LoginScreenViewModel.ViewModelFactory(context);
                }
            );

    private final h_2<RemoteLoginScreenScope> credentialViewModel;

    static final g_2<Object>[] $$delegatedProperties = {
            x_2.e(
                    new r_2(
                            RemoteLoginFragment.class,
                            "viewBinding",
                            "getViewBinding()Lcom/zenvevex/databinding/FragmentRemoteLoginBinding;",
                            0
                    )
            )
    };

    private final j7.a_2<Fragment, FragmentRemoteLoginBinding> viewBindingDelegate;

    private FragmentRemoteLoginBinding getBinding() {
        // Index 0 is the only entry, the "viewBinding" property.
        return viewBindingDelegate.a(this, $$delegatedProperties[0]);
    }

    private LoginScreenViewModel getAuthViewModel() {
        return authViewModel.getValue();
    }

    private RemoteLoginScreenScope getCredentialViewModel() {
        return credentialViewModel.getValue();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails at attach, before any click can need the listener. The message falls back to "An
        // activity".
        if (findListener() == null) {
            throw new IllegalArgumentException(
                    ((findListener() != null ? findListener().getClass().getName() : null) != null ? (findListener() != null ? findListener().getClass().getName() : null) : "An activity") +
                            " must implement " + x_2.b(RemoteLoginFragment.LoginListener.class).a()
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

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
        getCredentialViewModel().getLoadingState().observe(
                getViewLifecycleOwner(),
                new FunctionObserver((l_2<Boolean, F_2>) loading -> applyRootVisibility(fragment, loading))
        );
        getCredentialViewModel().getUiState().observe(
                getViewLifecycleOwner(),
                new FunctionObserver((l_2<RemoteLoginScreenScope.UiState, F_2>) uiState -> applyCredentialState(fragment, uiState))
        );

        // Login is requested only on first creation, so recreating from saved state does not send
        // it again.
        if (savedInstanceState == null) {
            final LoginScreenViewModel authVm = getAuthViewModel();
            getCredentialViewModel().requestLogin(authVm.getOneTimeToken());
        }
    }

    private static void onRegularLoginClicked(RemoteLoginFragment fragment, View view) {
        LoginListener listener = fragment.findListener();

        if (listener != null) {
            listener.onRegularLoginRequested();
        }
    }

    private static F_2 applyRootVisibility(RemoteLoginFragment fragment, Boolean loading) {
        // Unboxing a null value here would throw.
        fragment.getBinding().loadingLayout.getRoot().setVisibility((Boolean) loading ? View.VISIBLE : View.GONE);
        return F_2.a;
    }

    /**
     * Success and Failure only log; Idle shows its error. Any other state throws.
     */
    private static F_2 applyCredentialState(RemoteLoginFragment fragment, RemoteLoginScreenScope.UiState uiState) {
        if (g7.l_2.a(uiState, RemoteLoginScreenScope.UiState.Success.INSTANCE)) {
            AppLogHub.INSTANCE.log("CredentialCreated!");
        } else if (g7.l_2.a(uiState, RemoteLoginScreenScope.UiState.Failure.INSTANCE)) {
            AppLogHub.INSTANCE.log("Initializing...");
        } else if (uiState instanceof RemoteLoginScreenScope.UiState.Idle) {
            fragment.getBinding().errorText.setText(((RemoteLoginScreenScope.UiState.Idle) uiState).getGenericError());

            View errorGroup = fragment.getBinding().errorGroup;
            g7.l_2.e(errorGroup, "errorGroup");

            String genericError = ((RemoteLoginScreenScope.UiState.Idle) uiState).getGenericError();
            // A null error hides the group.
            boolean isVisible = genericError != null && !p7.h_2.b0(genericError);
            errorGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            View descriptionText = fragment.getBinding().descriptionText;
            g7.l_2.e(descriptionText, "descriptionText");

            // The description is the inverse of the error group, read back after the group's
            // visibility was just set.
            descriptionText.setVisibility(fragment.getBinding().errorGroup.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
        } else {
            throw new Q6.m_2();
        }

        return F_2.a;
    }

    public interface LoginListener {
        void onRegularLoginRequested();
    }
}
