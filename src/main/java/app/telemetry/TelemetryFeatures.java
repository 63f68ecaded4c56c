/*
 * Declares the client telemetry Play services Feature at version 1, together with an array holding
 * it as the sole entry. Both are built once in the static initializer.
 */
package app.telemetry;

import com.google.android.gms.common.Feature;

public final class TelemetryFeatures {

    public static final Feature CLIENT_TELEMETRY;
    public static final Feature[] ALL_FEATURES;

    static {
        Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);
        CLIENT_TELEMETRY = clientTelemetry;
        ALL_FEATURES = new Feature[]{clientTelemetry};
    }
}
