/*
 * Exception carrying a map from API keys to connection results; getMessage builds its text on each
 * call by summarizing every entry.
 */
package app.exceptions;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AvailabilityException extends Exception
{
    private final ArrayMap availability;

    public AvailabilityException(final ArrayMap availability) {
        this.availability = availability;
    }

    @Override
    public String getMessage() {
        boolean allUnavailable = true;
        final List<String> errorStrings = new ArrayList<String>();
        // Each map value must be non-null, because checkNotNull throws otherwise and getMessage
        // itself fails.
        for (final com.google.android.gms.common.api.internal.ApiKey key : (Set<com.google.android.gms.common.api.internal.ApiKey>) this.availability.keySet()) {
            final com.google.android.gms.common.ConnectionResult connectionResult = com.google.android.gms.common.internal.Preconditions.checkNotNull((com.google.android.gms.common.ConnectionResult) availability.get(key));
            // Stays true only if every entry's isSuccess() is false; any true value switches to the "Some"
            // message.
            allUnavailable &= !connectionResult.isSuccess();
            errorStrings.add(key.zaa() + ": " + connectionResult);
        }
        final StringBuilder builder = new StringBuilder();
        // With one failed entry and one successful entry, the message is the "Some" text followed
        // by both entries joined with "; ". An empty map leaves the flag true, so the message
        // reports that none are available and lists nothing after.
        if (allUnavailable) {
            builder.append("None of the queried APIs are available. ");
        }
        else {
            builder.append("Some of the queried APIs are unavailable. ");
        }
        builder.append(TextUtils.join("; ", errorStrings));
        return builder.toString();
    }
}
