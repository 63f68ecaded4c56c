/*
 * Runs the logout screen. A LogoutViewModel, scoped to this fragment and built by
 * LogoutViewModel.Factory, exposes a progress flag and a LogoutState, and onViewCreated observes
 * both for the lifetime of the view. Each state becomes a log line, a toast, a confirmation
 * UserNameDialog, or a call on the host activity's Listener. The dialog reports back through
 * onConfirm, which asks the view model to log out, or through onCancel, which calls onFinish.
 * onAttach rejects any host activity that does not implement Listener.
 */
package app.logout;

import com.zenvevex.R;
import app.imagecache.UserNameDialog;
import app.imagecache.UserNameDialogFactory;
import app.ui.binding.IncludeContainerBinding;
import logging.AppLogHub;
import app.viewbinding.FragmentBindingKt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;


import kotlin.Function;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class LogoutFragment extends Fragment implements UserNameDialog.Listener {

    /**
     * Resolved on the first getViewModel call. It must not be read before the fragment is
     * attached, because the factory producer calls requireContext.
     */
    private final Lazy viewModelDelegate;
    private final ReadOnlyProperty bindingDelegate;
    /**
     * Property metadata handed to the binding delegate's getValue; the static block below fills it
     * once.
     */
    static final KProperty<Object>[] delegates;

    public LogoutFragment() {
        super(R.layout.fragment_logout);

        // Runs only when the view model is first created, so requireContext waits until a context
        // exists; the constructor itself runs before attachment.
        Function0<ViewModelProvider.Factory> factoryProducer = () -> {
            Context context = requireContext();
            return new LogoutViewModel.Factory(context);
        };
        Function0<CreationExtras> extrasProducer = null;
        Function0<Fragment> ownerProducer = () -> this;
        // LazyThreadSafetyMode.NONE adds no locking, so concurrent reads from several threads
        // could run the producer more than once.
        Lazy<ViewModelStoreOwner> owner = LazyKt.lazy(LazyThreadSafetyMode.NONE,
                () -> (ViewModelStoreOwner) ownerProducer.invoke());
        // Using this fragment's own ViewModelStore scopes the view model to the fragment rather
        // than to the activity.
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
                Reflection.getOrCreateKotlinClass(LogoutViewModel.class), storeProducer, defaultExtrasProducer,
                factoryProducer);
        this.bindingDelegate = FragmentBindingKt.viewBinding(this, IncludeContainerBinding::bind);
    }

    /**
     * Returns the hosting activity only when it implements Listener. Before attachment or after
     * detachment getActivity is null and this returns null, which every caller checks.
     */
    private Listener getListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof Listener) {
            return (Listener) activity;
        }
        return null;
    }

    private LogoutViewModel getViewModel() {
        return (LogoutViewModel) this.viewModelDelegate.getValue();
    }

    private IncludeContainerBinding getBinding() {
        Object binding = this.bindingDelegate.getValue(this, delegates[0]);
        return (IncludeContainerBinding) binding;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LiveData inProgress = this.getViewModel().getInProgressState();
        Function1<Boolean, Unit> onInProgressChanged = visible -> {
            View progressRoot = getBinding().includedContent.getRoot();
            // The flag maps to visibility: true shows the included progress view (0, VISIBLE) and
            // false hides it (8, GONE).
            progressRoot.setVisibility(!visible ? 8 : 0);
            return Unit.INSTANCE;
        };
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so a
        // recreated view does not stack a second observer.
        inProgress.observe(this.getViewLifecycleOwner(), new ObserverWrapper(onInProgressChanged));

        LiveData state = this.getViewModel().getViewState();
        // Each LogoutState maps to one branch. For example, Idle with a generic error shows it as
        // a short toast (length 0) and then finishes, while Idle without one does nothing.
        Function1<LogoutViewModel.LogoutState, Unit> onStateChanged = it -> {
            if (Intrinsics.areEqual(it, LogoutViewModel.LogoutState.LoggedOut.INSTANCE)) {
                AppLogHub.INSTANCE.log("Credential has been deleted");
                Listener listener = getListener();
                if (listener != null) {
                    listener.onCredentialDeleted();
                }
            } else if (Intrinsics.areEqual(it, LogoutViewModel.LogoutState.Initial.INSTANCE)) {
                AppLogHub.INSTANCE.log("Initializing...");
            } else if (it instanceof LogoutViewModel.LogoutState.Idle) {
                LogoutViewModel.LogoutState.Idle idle = (LogoutViewModel.LogoutState.Idle) it;
                if (idle.getGenericError() != null) {
                    Toast.makeText(requireContext(), idle.getGenericError(), 0).show();
                    Listener listener = getListener();
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            } else if (Intrinsics.areEqual(it, LogoutViewModel.LogoutState.Loading.INSTANCE)) {
                // Loading shows the no-account message and ends the flow through onFinish.
                Toast.makeText(requireContext(), R.string.logout_no_account, 0).show();
                Listener listener = getListener();
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                // Only PendingConfirmation is left here. Any new LogoutState subtype would reach
                // this point and throw, so it needs its own branch above.
                if (!(it instanceof LogoutViewModel.LogoutState.PendingConfirmation)) {
                    throw new NoWhenBranchMatchedException();
                }

                // The dialog goes to this fragment's child manager, so ParentCallbacks finds this
                // fragment (the UserNameDialog.Listener) as its parent.
                UserNameDialogFactory.create(((LogoutViewModel.LogoutState.PendingConfirmation) it).getUserName())
                        .show(getChildFragmentManager(), "LogoutConfirmationFragment");
            }
            return Unit.INSTANCE;
        };
        state.observe(this.getViewLifecycleOwner(), new ObserverWrapper(onStateChanged));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time. The message names the activity class, or says An activity
        // when getActivity is null.
        if (this.getListener() == null) {
            FragmentActivity activity = this.getActivity();
            String message = (activity != null ? activity.getClass().getName() : "An activity")
                    + " must implement " + LogoutFragment.Listener.class.getName();
            throw new IllegalArgumentException(message.toString());
        }
    }

    @Override
    public void onCancel() {
        LogoutFragment.Listener listener = this.getListener();
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onConfirm() {
        // This is the only place in this class that starts the logout request; any state it then
        // posts is handled by the observer set in onViewCreated.
        this.getViewModel().requestLogout();
    }

    static {
        // Describes a property named viewBinding for the delegate's getValue. This class has no
        // such field, so the reference only serves as metadata.
        delegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(LogoutFragment.class, "viewBinding",
                "getViewBinding()Lapp/ui/binding/IncludeContainerBinding;", 0))};
    }

    /**
     * Same contract as FunctionObserver: it forwards each value to the function and compares by
     * delegate, so the two wrapper types treat each other as equal when they wrap the same
     * function.
     */
    static final class ObserverWrapper implements Observer, FunctionAdapter {
        private final Function1 function;

        ObserverWrapper(Function1 function) {
            this.function = function;
        }

        @Override
        public final Function<?> getFunctionDelegate() {
            return this.function;
        }

        @Override
        public final void onChanged(Object value) {
            function.invoke(value);
        }

        @Override
        public final boolean equals(Object other) {
            if (other instanceof Observer && other instanceof FunctionAdapter) {
                return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate());
            } else {
                return false;
            }
        }

        @Override
        public final int hashCode() {
            return this.getFunctionDelegate().hashCode();
        }
    }

    /**
     * Implemented by the host activity, as onAttach requires. onCredentialDeleted follows a
     * LoggedOut state; onFinish ends the flow in the Idle-error, Loading and cancel cases.
     */
    public interface Listener {
        void onCredentialDeleted();

        void onFinish();
    }
}
