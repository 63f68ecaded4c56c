package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.security.SecureRandom;

/**
 * Helper functions for storing distribution info
 */
public class DistributionPrefs {

    /**
     * Values live in the default shared preferences under prefix plus id. A null id reads as null
     * and is never written or removed.
     */
    static private String getValue(Context context, String prefix, String distributionId) {
        if (distributionId == null) {
            return null;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(prefix + distributionId, null);
    }

    static private void putValue(Context context, String prefix,
            String distributionId, String value) {
        if (distributionId == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk later but updates memory at once, so getName can read back a name
        // that setRandomName has just stored.
        pref.edit().putString(prefix + distributionId, value).apply();
    }

    static public void removeValue(Context context, String prefix, String distributionId) {
        if (distributionId == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().remove(prefix + distributionId).apply();
    }

    /**
     * Returns display name of distribution, or null if unknown.
     *
     * @param distributionId UUID of the distribution
     * @return display name of distribution, or null if unknown
     */
    static public String getDisplayName (Context context, String distributionId) {
        // This reads the same "dist-name-" key as getName, so setName changes what both return.
        return getValue(context, "dist-name-", distributionId);
    }

    /**
     * Returns distribution key, or null if unknown.
     *
     * @param distributionId UUID of the distribution
     * @return distribution key, or null if unknown
     */
    @Deprecated
    static public String getKey (Context context, String distributionId) {
        return getValue(context, "dist-key-", distributionId);
    }

    /**
     * Returns user-specified name of the distribution (or random name), or null if unknown.
     * Will not return null if valid distributionId is specified.
     *
     * @param distributionId UUID of the distribution
     * @return user-specified name of the distribution (or random name), or null if unknown
     */
    static public String getName (Context context, String distributionId) {
        // An empty or missing name is replaced by a random stored one. With a null id nothing is
        // stored and null is returned, though setName still sends its broadcast.
        String name = getValue(context, "dist-name-", distributionId);
        if (TextUtils.isEmpty(name)) {
            setRandomName(context, distributionId);
            name = getValue(context, "dist-name-", distributionId);
        }
        return name;
    }

    /**
     * Returns true if the agreement has been accepted, false otherwise.
     *
     * @return true if the agreement has been accepted, false otherwise.
     */
    static public boolean isAgreementAccepted (Context context) {
        // Stored under the bare key "distribution-agreement" with no prefix. Any stored value
        // counts as accepted.
        return getValue(context, "", "distribution-agreement") != null;
    }

    /**
     * Set the distribution identifier.
     *
     * @param distributionId UUID of the distribution
     * @param identity string that specifies the user identity
     */
    static public void setIdentity(Context context, String distributionId, String identity) {
        putValue(context, "dist-ident-", distributionId, identity);
    }

    /**
     * Sets the agreement as accepted.
     */
    static public void setAgreementAccepted(Context context) {
        putValue(context, "", "distribution-agreement", "true");
    }

    /**
     * Sets the distribution display name.
     * @param distributionId UUID of the distribution
     * @param displayName string to be displayed to the user identifying the distribution.
     */
    static public void setName(Context context, String distributionId, String displayName) {
        putValue(context, "dist-name-", distributionId, displayName);
        // Sent as a local broadcast, so only receivers registered in this process see the change.
        Intent intent = new Intent("distributionDisplayNameChanged");
        intent.setPackage(context.getPackageName());
        intent.putExtra("distributionId", distributionId);
        intent.putExtra("displayName", displayName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static public void setRandomName(Context context, String distributionId) {
        SecureRandom r = new SecureRandom();
        // Always eight hex digits, zero-padded. For example, 255 gives "000000ff", and negative
        // ints print their two's-complement bits, so -1 gives "ffffffff".
        String name = String.format("%08x", r.nextInt());
        setName(context, distributionId, name);
    }
    /**
     * Returns identity of the distribution, or null if unknown.
     *
     * @param distributionId UUID of the distribution
     * @return identity of the distribution, or null if unknown
     */
    static public String getIdentity(Context context, String distributionId) {
        return getValue(context, "dist-ident-", distributionId);
    }

    @Deprecated
    static public void clearKey(Context context, String distributionId) {
        removeValue(context, "dist-key-", distributionId);
    }

    static public void clearName(Context context, String distributionId) {
        removeValue(context, "dist-name-", distributionId);
    }

    static public void clearIdentity(Context context, String distributionId) {
        removeValue(context, "dist-ident-", distributionId);
    }
}
