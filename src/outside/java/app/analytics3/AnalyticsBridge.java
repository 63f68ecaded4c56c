package app.analytics3;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.Z0_2;
import com.google.android.gms.measurement.internal.V3_2;

/**
 * Pass-through wrapper. Every call forwards its arguments unchanged to the wrapped measurement
 * client. Nothing is checked or buffered here.
 */
public class AnalyticsBridge {
    private final Z0_2 delegate;

    public AnalyticsBridge(Z0_2 measurementClient) {
        this.delegate = measurementClient;
    }

    public void logEvent(String origin, String name, Bundle params) {
        this.delegate.u(origin, name, params);
    }

    public void registerListener(EventListener eventListener) {
        this.delegate.s(eventListener);
    }

    public void setUserProperty(String origin, String name, Object value) {
        this.delegate.v(origin, name, value, true);
    }

    public final void setMeasurementEnabled(boolean enabled) {
        this.delegate.f(enabled);
    }

    public interface EventListener extends V3_2 {
    }
}
