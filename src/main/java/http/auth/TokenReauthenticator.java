/*
 * Retries a failed API request with the account's stored token when the request was sent without
 * one. authenticate gives up on untagged, anonymous, already-authorized, non-API and redirect-free
 * responses. It logs how the failure came about, then copies the request with an Authorization
 * header built from AccountTokens. Because the retry carries that header, a second failure hits
 * the already-authorized check and ends the retries.
 */
package http.auth;

import androidx.collection.ArraySet;

import app.account.AccountTokens;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLogHub;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * An Authenticator that retries API requests with the stored token
 */
public final class TokenReauthenticator implements Authenticator, ApiPolicy {
    private final AccountTokens accountManager;

    public TokenReauthenticator(AccountTokens accountManager) {
        Intrinsics.checkNotNullParameter(accountManager, "accountManager");
        this.accountManager = accountManager;
    }

    /**
     * Whether the 401 response ends a chain of redirects that also led to a 401
     */
    private boolean isTrampolineRedirect(final Response response) {
        if (response.code() != 401) {
            return false;
        }

        // there are more than 2 redirects made before the response has been produced
        Response prior = response.priorResponse();
        // Counts the 401 itself plus each redirect behind it, capped at 20. Example: a 401 reached
        // after 302, 302 and an earlier 401 gives a count of 3 with a 401 prior, so the result is
        // true.
        int requestCount = 1;

        while (prior != null && prior.isRedirect()) {
            requestCount++;

            if (requestCount >= 20) {
                break;
            }

            prior = prior.priorResponse();
        }

        // When the cap breaks the loop, prior is still a redirect, so its code is not 401 and the
        // result is false.
        return requestCount > 2 && prior != null && prior.code() == 401;
    }

    /**
     * Collect whole trampoline requests starting from the latest request
     */
    private Set<HttpUrl> collectRequests(final Response response) {
        // A set keeps each URL once, so a redirect loop between the same addresses logs each
        // address only once.
        final ArraySet<HttpUrl> requests = new ArraySet<>();

        Response latest = response;
        while (latest != null) {
            requests.add(latest.request().url());

            latest = latest.priorResponse();
        }

        return requests;
    }

    @Override
    public Request authenticate(final Route route, final Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        final RequestContext requestContext = response.request().tag(RequestContext.class);
        if (requestContext == null) {
            return null;
        }

        final String tag = requestContext.getAccountId();
        if (tag == null) {
            return null;
        }

        // already authorized via interceptor
        if (response.request().header("Authorization") != null) {
            return null;
        }

        // not an API request
        if (!isApiEndpoint(response.request().url())) {
            return null;
        }

        // no redirect?
        if (response.priorResponse() == null) {
            return null;
        }

        if (isTrampolineRedirect(response)) {
            AppLogHub.instance.info("this response has been produced due to trampoline redirects");
        } else {
            AppLogHub.instance.warn("we do not expect this situation");

            for (HttpUrl url : collectRequests(response)) {
                AppLogHub.instance.warn("requested " + url);
            }
        }

        final String currentToken = accountManager.getAccountToken(tag);
        // A retry is built only when a stored token exists and the re-read account id is the
        // legacy marker or non-null. Every other path returns null, which tells OkHttp not to
        // retry.
        if (Intrinsics.areEqual(requestContext.getAccountId(), "<legacy>") || (currentToken != null) && (requestContext.getAccountId() != null)) {
            if (currentToken != null) {
                final Request.Builder builder = response.request().newBuilder();
                builder.header("Authorization", AuthHeaderFormatter.instance.formatToken(currentToken));
                return builder.build();
            }
        }

        return null;
    }

    public boolean isApiEndpoint(HttpUrl url) {
        return HttpUtils.isApiEndpoint(this, url);
    }
}
