package app.signin;

import app.api.Api;

/**
 * Options type for SignIn.INTERNAL_API, cast by PlaceholderSignInFactory.
 */
public final class SignInOptionsStub implements Api.Options {
    @Override
    public final boolean equals(Object obj) {
        throw new NullPointerException();
    }

    @Override
    public final int hashCode() {
        throw new NullPointerException();
    }
}
