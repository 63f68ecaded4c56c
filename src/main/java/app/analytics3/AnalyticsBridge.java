/*
 * Forwards analytics calls (event logging, listener registration, user properties and the
 * measurement-enabled flag) one-to-one to the zzdv client given at construction. It adds no
 * checks, state or threading of its own.
 */
package app.analytics3;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdv;
import com.google.android.gms.measurement.internal.zzjj;

public class AnalyticsBridge {
    private final zzdv delegate;

    public AnalyticsBridge(zzdv measurementClient) {
        this.delegate = measurementClient;
    }

    public void logEvent(String origin, String name, Bundle params) {
        this.delegate.zzb(origin, name, params);
    }

    public void registerListener(EventListener eventListener) {
        this.delegate.zza(eventListener);
    }

    public void setUserProperty(String origin, String name, Object value) {
        // The fourth argument is fixed at true for every property set through here.
        this.delegate.zza(origin, name, value, true);
    }

    public final void setMeasurementEnabled(boolean enabled) {
        this.delegate.zza(enabled);
    }

    public interface EventListener extends zzjj {
    }
}
