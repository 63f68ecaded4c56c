/*
 * Builds the two sign-in Api descriptors once, at class initialization, and exposes the parts they
 * are made from. Each Api joins a name, a client builder and its own ClientKey: the public API
 * uses SignInClientFactory and the internal one uses PlaceholderSignInFactory.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.Scope;

public final class SignInConstants {
    public static final Api.ClientKey CLIENT_KEY;
    public static final Api.ClientKey INTERNAL_CLIENT_KEY;
    public static final Api.AbstractClientBuilder SIGN_IN_ADAPTER;
    /**
     * Package-private, so only code in app.signin can reach the internal builder directly.
     */
    static final Api.AbstractClientBuilder INTERNAL_ADAPTER;
    public static final Scope PROFILE_SCOPE;
    public static final Scope EMAIL_SCOPE;
    public static final Api SIGN_IN_API;
    public static final Api SIGN_IN_INTERNAL_API;

    static {
        // Two distinct key instances keep the public and internal clients apart.
        Api.ClientKey clientKey = new Api.ClientKey();
        CLIENT_KEY = clientKey;
        Api.ClientKey internalClientKey = new Api.ClientKey();
        INTERNAL_CLIENT_KEY = internalClientKey;
        // The adapter fields and the Api descriptors below share these same builder instances.
        SignInClientFactory signInClientFactory = new SignInClientFactory();
        SIGN_IN_ADAPTER = signInClientFactory;
        PlaceholderSignInFactory placeholderSignInFactory = new PlaceholderSignInFactory();
        INTERNAL_ADAPTER = placeholderSignInFactory;
        // Standard OAuth scope names for basic profile and email address.
        Scope scope = new Scope("profile");
        PROFILE_SCOPE = scope;
        Scope scope2 = new Scope("email");
        EMAIL_SCOPE = scope2;
        Api signInApi = new Api("SignIn.API", signInClientFactory, clientKey);
        SIGN_IN_API = signInApi;
        Api internalSignInApi = new Api("SignIn.INTERNAL_API", placeholderSignInFactory, internalClientKey);
        SIGN_IN_INTERNAL_API = internalSignInApi;
    }
}
