/*
 * Provides the client builder that SignInConstants pairs with the internal sign-in API and its own
 * client key; building a client expects the options object as a SignInOptionsStub.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

/**
 * Builder registered for SignIn.INTERNAL_API. It expects SignInOptionsStub as its options.
 */
final class PlaceholderSignInFactory extends Api.AbstractClientBuilder {
    PlaceholderSignInFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks clientCallbacks, GoogleApiClient.OnConnectionFailedListener lifecycleCallbacks) {
        // A non-null options object of another type fails here with ClassCastException, while null
        // passes the cast.
        SignInOptionsStub signInOptions = (SignInOptionsStub) obj;
        int i = SignInClientImpl.zaa;
        throw new NullPointerException();
    }
}
