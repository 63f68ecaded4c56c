/*
 * Immutable value object holding the options for a sign-in request, compared by value so that two
 * option sets with equal fields count as the same API options. DEFAULT has every flag false and
 * every reference null.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements Api.ApiOptions.Optional {
    public static final SignInOptions DEFAULT;
    private final String accountName;
    private final String hostedDomain;
    private final boolean forceConsent;
    private final Long expiryMillis;
    private final Long issuedMillis;
    private final String serverClientId;
    private final boolean forceCodeForRefreshToken;
    private final boolean idTokenRequested;
    private final boolean offlineAccess;

    /**
     * Compares all nine fields. Objects.equal treats two nulls as equal, so DEFAULT equals any
     * instance built with the same all-false, all-null arguments.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        SignInOptions signInOptions = (SignInOptions) obj;
        return this.forceCodeForRefreshToken == signInOptions.forceCodeForRefreshToken && this.offlineAccess == signInOptions.offlineAccess && this.idTokenRequested == signInOptions.idTokenRequested && this.forceConsent == signInOptions.forceConsent && Objects.equal(serverClientId, signInOptions.serverClientId) && Objects.equal(accountName, signInOptions.accountName) && Objects.equal(hostedDomain, signInOptions.hostedDomain) && Objects.equal(expiryMillis, signInOptions.expiryMillis) && Objects.equal(issuedMillis, signInOptions.issuedMillis);
    }

    /**
     * Hashes exactly the fields that equals compares, as the equals and hashCode contract
     * requires; a field added to one must be added to the other.
     */
    @Override
    public final int hashCode() {
        return Objects.hashCode(Boolean.valueOf(forceCodeForRefreshToken), Boolean.valueOf(offlineAccess), serverClientId, Boolean.valueOf(idTokenRequested), Boolean.valueOf(forceConsent), accountName, hostedDomain, expiryMillis, issuedMillis);
    }

    static {
        SignInOptions signInOptions = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
        DEFAULT = signInOptions;
    }

    /**
     * Stores each argument as given, without validation. Null strings and null times are allowed,
     * as DEFAULT shows.
     */
    SignInOptions(boolean forceCodeForRefreshToken, boolean offlineAccess, String serverClientId, boolean idTokenRequested, String accountName, String hostedDomain, boolean forceConsent, Long expiryMillis, Long issuedMillis, com.google.android.gms.signin.zaf marker) {
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.offlineAccess = offlineAccess;
        this.serverClientId = serverClientId;
        this.idTokenRequested = idTokenRequested;
        this.forceConsent = forceConsent;
        this.accountName = accountName;
        this.hostedDomain = hostedDomain;
        this.expiryMillis = expiryMillis;
        this.issuedMillis = issuedMillis;
    }
}
