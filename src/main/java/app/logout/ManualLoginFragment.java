/*
 * Runs a manual sign-in form with several entry points: email and password fields submitted to
 * ManualLoginScreenScope; browser links for password reset and for GitHub, Google and SAML
 * sign-in; a link to PreferencesActivity; and a no-account button that opens
 * ConfirmDialogFragment. onViewCreated wires every button through a debounced click listener, and
 * the browser links only when a browser is available. It then observes the scope's loading flag
 * and UiState for the view's lifetime, turning Editing states into field errors, a generic error
 * line and re-enabled buttons. The scope is created lazily through ViewModelFactory, which needs
 * the fragment's context.
 */
package app.logout;

import com.zenvevex.R;
import app.core.BrowserLauncher;
import app.extensions.AccountFeatures;
import app.extensions.ClickDebounceKt;
import app.extensions.ViewExtensionsKt;
import app.listing.EmailInput;
import app.listing.ShortTextInput;
import logging.AppLogHub;
import app.terms.AuthUrlBuilder;
import app.viewbinding.FragmentBindingKt;

import com.zenvevex.activity.PreferencesActivity;
import app.ui.binding.EditFormBinding;
import com.zenvevex.presentation.auth.ConfirmDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.Iterator;

public final class ManualLoginFragment extends Fragment {

    /**
     * Created at construction, but only read through getBinding from onViewCreated, the click
     * handlers and the observers.
     */
    private final ReadOnlyProperty bindingDelegate = FragmentBindingKt.viewBinding(this, EditFormBinding::bind);
    /**
     * Resolved on the first getViewModel call. That call must come after attachment because the
     * factory producer calls requireContext.
     */
    private final Lazy viewModelDelegate;
    /**
     * Property metadata passed to the binding delegate's getValue; the static block fills it once.
     */
    static final KProperty<Object>[] delegates;

    public ManualLoginFragment() {
        super(R.layout.fragment_manual_login);

        // Deferred until the scope is first created, so no context is needed at construction time.
        Function0<ViewModelProvider.Factory> factoryProducer = () -> {
            Context context = requireContext();
            return new ManualLoginScreenScope.ViewModelFactory(context);
        };
        // Because this is null, defaultExtrasProducer always falls back to the owner's defaults.
        Function0<CreationExtras> extrasProducer = null;
        Function0<Fragment> ownerProducer = () -> this;
        Lazy<ViewModelStoreOwner> owner = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                () -> (ViewModelStoreOwner) ownerProducer.invoke());
        // This fragment's own ViewModelStore scopes the view model to the fragment rather than to
        // the activity.
        Function0<ViewModelStore> storeProducer = () -> owner.getValue().getViewModelStore();
        // Falls back to the owner's default creation extras, or empty extras if it has none.
        Function0<CreationExtras> defaultExtrasProducer = () -> {
            if (extrasProducer != null) {
                CreationExtras extras = extrasProducer.invoke();
                if (extras != null) {
                    return extras;
                }
            }
            ViewModelStoreOwner storeOwner = owner.getValue();
            HasDefaultViewModelProviderFactory factoryOwner;
            if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
                factoryOwner = (HasDefaultViewModelProviderFactory) storeOwner;
            } else {
                factoryOwner = null;
            }
            if (factoryOwner != null) {
                return factoryOwner.getDefaultViewModelCreationExtras();
            }
            return CreationExtras.Empty.INSTANCE;
        };

        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(ManualLoginScreenScope.class), storeProducer, defaultExtrasProducer,
                factoryProducer);
    }

    private ManualLoginScreenScope getViewModel() {
        return (ManualLoginScreenScope) this.viewModelDelegate.getValue();
    }

    private EditFormBinding getBinding() {
        Object binding = this.bindingDelegate.getValue(this, delegates[0]);
        return (EditFormBinding) binding;
    }

    /**
     * Reads both fields at click time and turns missing text into an empty string, so requestLogin
     * never receives null. For example, a null email Editable with password abc calls requestLogin
     * with an empty email and abc. No checks happen here; input errors are shown from the Editing
     * state below.
     */
    private static void onLoginWithPasswordClick(ManualLoginFragment fragment, View view) {
        Editable emailText = fragment.getBinding().inputEdit.getText();
        String password = null;
        String email;
        if (emailText != null) {
            email = emailText.toString();
        } else {
            email = null;
        }
        if (email == null) {
            email = "";
        }

        Editable passwordText = fragment.getBinding().secondInputEdit.getText();
        if (passwordText != null) {
            password = passwordText.toString();
        }
        fragment.getViewModel().requestLogin(email, password != null ? password : "");
    }

    /**
     * Returns without doing anything once the fragment is detached, because both the URI builder
     * and the launcher need the activity.
     */
    private static void onForgotPasswordClick(ManualLoginFragment fragment, View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Uri uri = AuthUrlBuilder.Companion.getOrCreate(activity).buildResetPasswordUri();
        BrowserLauncher.openInBrowser(activity, new Intent("android.intent.action.VIEW", uri), true);
    }

    /**
     * The three provider buttons differ only in which URI the builder returns; each opens that URI
     * as a VIEW intent in a browser.
     */
    private static void onLoginWithGitHubClick(ManualLoginFragment fragment, View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Uri uri = AuthUrlBuilder.Companion.getOrCreate(activity).buildProviderAuthUri("github");
        BrowserLauncher.openInBrowser(activity, new Intent("android.intent.action.VIEW", uri), true);
    }

    private static void onLoginWithGoogleClick(ManualLoginFragment fragment, View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Uri uri = AuthUrlBuilder.Companion.getOrCreate(activity).buildProviderAuthUri("google_oauth2");
        BrowserLauncher.openInBrowser(activity, new Intent("android.intent.action.VIEW", uri), true);
    }

    private static void onLoginWithSamlClick(ManualLoginFragment fragment, View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Uri uri = AuthUrlBuilder.Companion.getOrCreate(activity).buildSamlLoginUri();
        BrowserLauncher.openInBrowser(activity, new Intent("android.intent.action.VIEW", uri), true);
    }

    private static void onNavigateToProxyClick(ManualLoginFragment fragment, View view) {
        // The intent is built from the clicked view's context rather than from getActivity, so no
        // null check is made here.
        fragment.startActivity(new Intent(view.getContext(), PreferencesActivity.class));
    }

    /**
     * The dialog goes to the parent fragment manager, so it belongs to the same manager as this
     * fragment rather than to this fragment's children.
     */
    private static void onNoAccountClick(ManualLoginFragment fragment, View view) {
        (new ConfirmDialogFragment()).show(fragment.getParentFragmentManager(), "StartTestingWarningDialogFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button loginWithPasswordButton = this.getBinding().firstButton;
        // Password login is wired unconditionally because it does not need a browser.
        ClickDebounceKt.setDebouncedClickListener(loginWithPasswordButton, it -> onLoginWithPasswordClick(this, it));
        BrowserLauncher browserLauncher = BrowserLauncher.INSTANCE;
        Context context = requireContext();
        // Without a browser, the four browser-based buttons get no listeners and their whole
        // primaryGroup is set to GONE (8).
        if (browserLauncher.hasBrowser(context)) {
            Button forgotPassword = this.getBinding().secondButton;
            ClickDebounceKt.setDebouncedClickListener(forgotPassword, it -> onForgotPasswordClick(this, it));
            Button loginWithGitHubButton = this.getBinding().thirdButton;
            ClickDebounceKt.setDebouncedClickListener(loginWithGitHubButton, it -> onLoginWithGitHubClick(this, it));
            Button loginWithGoogleButton = this.getBinding().fourthButton;
            ClickDebounceKt.setDebouncedClickListener(loginWithGoogleButton, it -> onLoginWithGoogleClick(this, it));
            Button loginWithSAMLButton = this.getBinding().fifthButton;
            ClickDebounceKt.setDebouncedClickListener(loginWithSAMLButton, it -> onLoginWithSamlClick(this, it));
        } else {
            this.getBinding().primaryGroup.setVisibility(8);
        }

        Button navigateToProxyButton = this.getBinding().sixthButton;
        ClickDebounceKt.setDebouncedClickListener(navigateToProxyButton, it -> onNavigateToProxyClick(this, it));
        Context signUpContext = requireContext();
        // Only the label depends on the sign-up flag; the click opens the same dialog either way.
        if (AccountFeatures.isSignUpEnabled(signUpContext)) {
            this.getBinding().seventhButton.setText(getString(R.string.login_no_account_sign_up));
        } else {
            this.getBinding().seventhButton.setText(getString(R.string.login_no_account));
        }

        Button noAccount = this.getBinding().seventhButton;
        ClickDebounceKt.setDebouncedClickListener(noAccount, it -> onNoAccountClick(this, it));

        LiveData loading = this.getViewModel().getLoading();
        Function1<Boolean, Unit> onLoadingChanged = visible -> {
            View progressRoot = getBinding().includedContent.getRoot();
            // true shows the progress overlay (VISIBLE, 0) and false hides it (GONE, 8).
            progressRoot.setVisibility(!visible ? 8 : 0);
            return Unit.INSTANCE;
        };
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so a
        // recreated view starts with one fresh observer per LiveData.
        loading.observe(this.getViewLifecycleOwner(), new FunctionObserver(onLoadingChanged));

        LiveData state = this.getViewModel().getState();
        // Success and Loading only write a log line; every visible update comes from Editing
        // states.
        Function1<ManualLoginScreenScope.UiState, Unit> onStateChanged = it -> {
            if (Intrinsics.areEqual(it, ManualLoginScreenScope.UiState.Success.INSTANCE)) {
                AppLogHub.INSTANCE.log("CredentialCreated!");
            } else if (Intrinsics.areEqual(it, ManualLoginScreenScope.UiState.Loading.INSTANCE)) {
                AppLogHub.INSTANCE.log("Initializing...");
            } else {
                // Any UiState other than Success, Loading and Editing throws, so a new subtype
                // needs its own branch.
                if (!(it instanceof ManualLoginScreenScope.UiState.Editing)) {
                    throw new NoWhenBranchMatchedException();
                }

                EditFormBinding binding = getBinding();
                // Each Editing state enables the password, GitHub, Google and SAML buttons; the
                // forgot-password, proxy and no-account buttons are left as they are.
                Iterator iterator = CollectionsKt.listOf(new Button[]{binding.firstButton,
                        binding.thirdButton, binding.fourthButton,
                        binding.fifthButton}).iterator();

                while (iterator.hasNext()) {
                    ((Button) iterator.next()).setEnabled(true);
                }

                TextInputEditText emailEditText = getBinding().inputEdit;
                ManualLoginScreenScope.UiState.Editing editing = (ManualLoginScreenScope.UiState.Editing) it;
                // Blank and Invalid map to their messages, and no error maps to null, which is
                // passed on as is.
                EmailInput.State emailError = editing.getEmailError();
                String emailErrorText;
                if (Intrinsics.areEqual(emailError, EmailInput.State.Blank.INSTANCE)) {
                    emailErrorText = getString(R.string.error_email_blank);
                } else if (Intrinsics.areEqual(emailError, EmailInput.State.Invalid.INSTANCE)) {
                    emailErrorText = getString(R.string.error_email_invalid);
                } else {
                    if (emailError != null) {
                        // Any other non-null email state subtype throws rather than being ignored.
                        throw new NoWhenBranchMatchedException();
                    }

                    emailErrorText = null;
                }

                ViewExtensionsKt.setErrorAndFocus(emailEditText, emailErrorText);
                TextInputEditText passwordEditText = getBinding().secondInputEdit;
                // Same mapping for the password: Blank, TooShort, or null when there is no error;
                // any other state throws.
                ShortTextInput.State passwordError = editing.getPasswordError();
                String passwordErrorText = null;
                if (Intrinsics.areEqual(passwordError, ShortTextInput.State.Blank.INSTANCE)) {
                    passwordErrorText = getString(R.string.error_password_blank);
                } else if (Intrinsics.areEqual(passwordError, ShortTextInput.State.TooShort.INSTANCE)) {
                    passwordErrorText = getString(R.string.error_password_too_short);
                } else if (passwordError != null) {
                    throw new NoWhenBranchMatchedException();
                }

                ViewExtensionsKt.setErrorAndFocus(passwordEditText, passwordErrorText);
                // The generic error text is always written, even when it is null or blank. Its
                // group is shown only when the text has a non-whitespace character; for example, a
                // string of three spaces counts as blank and sets the group to GONE.
                getBinding().hintText.setText(editing.getGenericError());
                View errorGroup = getBinding().secondaryGroup;
                String genericError = editing.getGenericError();
                boolean hidden = genericError == null || StringsKt.isBlank(genericError);
                errorGroup.setVisibility(hidden ? 8 : 0);
            }
            return Unit.INSTANCE;
        };
        state.observe(this.getViewLifecycleOwner(), new FunctionObserver(onStateChanged));
    }

    static {
        // Describes a viewBinding property for the delegate's getValue. The class has no such
        // field, so the reference only serves as metadata.
        delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(ManualLoginFragment.class,
                "viewBinding", "getViewBinding()Lapp/ui/binding/EditFormBinding;", 0))};
    }
}
