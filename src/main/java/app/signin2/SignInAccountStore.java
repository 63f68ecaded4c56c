/*
 * Reads the signed-in account saved in a private SharedPreferences file. A single instance is
 * created lazily from the application context under a static lock, and each preference read takes
 * a per-instance lock. The stored default account id selects a second key whose value is the
 * account as JSON, which is then parsed into a GoogleSignInAccount.
 */
package app.signin2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInAccountStore {
    private static final Lock instanceLock = new ReentrantLock();
    private static SignInAccountStore instance;
    private final SharedPreferences prefs;
    private final Lock prefsLock = new ReentrantLock();

    SignInAccountStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static SignInAccountStore getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is stored so the singleton does not keep alive an
                // activity passed by the first caller.
                instance = new SignInAccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private static final String buildKey(String prefix, String suffix) {
        // For example, prefix googleSignInAccount and id abc give the key googleSignInAccount:abc.
        return prefix + ":" + suffix;
    }

    public GoogleSignInAccount getSignedInAccount() {
        String accountJson;
        String defaultAccount = getString("defaultGoogleSignInAccount");
        // Returns null when no default account id is stored, when it is empty, or when nothing is
        // stored under its derived key.
        if (TextUtils.isEmpty(defaultAccount) || (accountJson = getString(buildKey("googleSignInAccount", defaultAccount))) == null) {
            return null;
        }
        try {
            // The JSON is handed to GoogleSignInAccount.zab; a malformed value yields null instead
            // of an exception.
            return GoogleSignInAccount.zab(accountJson);
        } catch (JSONException e) {
            return null;
        }
    }

    protected final String getString(String key) {
        this.prefsLock.lock();
        try {
            // Returns null when the key is absent.
            return this.prefs.getString(key, null);
        } finally {
            this.prefsLock.unlock();
        }
    }
}
