/*
 * Builds the sign-in API client: given a context, looper, client settings and both callbacks, it
 * constructs a SignInClientImpl whose bundle is derived from those same client settings. The
 * options object is cast to SignInOptions, so passing an object of any other type throws
 * ClassCastException.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientFactory extends Api.AbstractClientBuilder {
    SignInClientFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks clientCallbacks, GoogleApiClient.OnConnectionFailedListener lifecycleCallbacks) {
        SignInOptions signInOptions = (SignInOptions) obj;
        return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), clientCallbacks, lifecycleCallbacks);
    }
}
