/*
 * Attaches a stored account token to each outgoing request, based on the account id in the
 * request's RequestContext tag. The id selects the token from AccountTokens, and
 * AuthHeaderFormatter formats it. A client header records whether the request was made for an
 * account at all. A request with no tag or no id goes out without Authorization.
 */
package http.auth;

import app.account.AccountTokens;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLogHub;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor to inject the stored auth token into requests
 */
public final class AuthorizationInterceptor implements Interceptor {
    private final AccountTokens accountManager;

    public AuthorizationInterceptor(AccountTokens accountManager) {
        Intrinsics.checkNotNullParameter(accountManager, "accountManager");
        this.accountManager = accountManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request original = chain.request();
        Headers headers = original.headers();
        String accountId;
        {
            // The context is looked up by class in the request tags; an untagged request yields
            // null here and is treated as anonymous.
            RequestContext requestContext = original.tag(RequestContext.class);
            accountId = requestContext != null ? requestContext.getAccountId() : null;
        }

        Request.Builder newRequest = original.newBuilder();
        if (accountId != null) {
            if (headers.get("Authorization") != null) {
                // An Authorization header set by the caller would compete with the account's
                // token, so the call fails instead of picking one.
                throw new IllegalStateException(("pre-set auth token is forbidden because " + accountId + "'s authorization is required").toString());
            } else {
                String token = accountManager.getAccountToken(accountId);
                if (token != null) {
                    newRequest.header("Authorization", AuthHeaderFormatter.instance.formatToken(token));
                } else {
                    String msg = accountId + "'s authorization is required, but it seems the stored token has disappeared.";
                    AppLogHub.instance.debug(msg);
                }

                // Set to false whenever an account id is present, even when no token was found and
                // none was attached.
                newRequest.header("X-ZENVEVEX-UNAUTHORIZED-USER", "false");
            }
        } else {
            newRequest.header("X-ZENVEVEX-UNAUTHORIZED-USER", "true");
        }

        return chain.proceed(newRequest.build());
    }
}
