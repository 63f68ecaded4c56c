/*
 * Registers a broadcast receiver through the Context, choosing the overload by API level. On API
 * 33 and later the flags overload is used. There the inner check repeats the outer one, so flags
 * is 2. Older devices use the two-argument overload without flags.
 */
package app.telemetry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class ReceiverRegistrar extends androidx.core.content.ContextCompat {

    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (SdkVersionCheck.isTiramisuOrLater()) {
            boolean tiramisuOrLater = SdkVersionCheck.isTiramisuOrLater();
            // 2 is the exported-receiver flag
            int flags = true != tiramisuOrLater ? 0 : 2;
            return context.registerReceiver(broadcastReceiver, intentFilter, flags);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
