/*
 * Builds the Authorization header value by prefixing a non-null token with "token ", so abc
 * becomes "token abc".
 */
package http.auth;

import kotlin.jvm.internal.Intrinsics;

public final class AuthHeaderFormatter {
    public static final AuthHeaderFormatter instance = new AuthHeaderFormatter();

    private AuthHeaderFormatter() {}

    public final String formatToken(final String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        return "token " + token;
    }
}
