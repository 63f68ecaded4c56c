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
        // Starts true, so an empty map reports "None of the queried APIs are available" with no
        // details.
        boolean allUnavailable = true;
        final List<String> errorStrings = new ArrayList<String>();
        for (final com.google.android.gms.common.api.internal.b_2 key : (Set<com.google.android.gms.common.api.internal.b_2>) this.availability.keySet()) {
            final com.google.android.gms.common.b_2 connectionResult = com.google.android.gms.common.internal.j_2.j((com.google.android.gms.common.b_2) availability.get(key));
            // Stays true only if every entry's j() is false; any true value switches to the "Some"
            // message.
            allUnavailable &= !connectionResult.j();
            errorStrings.add(key.b() + ": " + connectionResult);
        }
        final StringBuilder builder = new StringBuilder();
        if (allUnavailable) {
            builder.append("None of the queried APIs are available. ");
        }
        else {
            builder.append("Some of the queried APIs are unavailable. ");
        }
        // Entries appear in the map's iteration order, joined with "; ".
        builder.append(TextUtils.join("; ", errorStrings));
        return builder.toString();
    }
}
