package app.signin;

import app.api.Api;

import com.google.android.gms.signin.internal.SignInCallbacks;

/**
 * Client type for the sign-in API, adding connect and response delivery to Api.Client.
 */
public interface SignInService extends Api.Client {
    void connect();

    void deliverResponse(SignInCallbacks callbacks);
}
