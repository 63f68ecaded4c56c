package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.Api;
import app.exceptions.ApiHelper;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

/**
 * Builder registered for SignIn.INTERNAL_API. It expects SignInOptionsStub as its options.
 */
final class PlaceholderSignInFactory extends Api.ClientBuilder {
    PlaceholderSignInFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ApiHelper.ClientCallbacks clientCallbacks, ApiHelper.LifecycleCallbacks lifecycleCallbacks) {
        SignInOptionsStub signInOptions = (SignInOptionsStub) obj;
        int i = SignInClientImpl.INIT_MARKER;
        throw new NullPointerException();
    }
}
