/*
 * Optional API options type whose equals and hashCode both throw NullPointerException on every
 * call.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

public final class SignInOptionsStub implements Api.ApiOptions.Optional {
    @Override
    public final boolean equals(Object obj) {
        throw new NullPointerException();
    }

    @Override
    public final int hashCode() {
        throw new NullPointerException();
    }
}
