package app.analytics2;

import android.os.Bundle;

/**
 * Callback for analytics events; BreadcrumbAnalyticsListener forwards them as breadcrumb strings.
 */
public interface AnalyticsEventListener {

    /**
     * Receives an analytics event.
     *
     * @param eventName The name of the event
     * @param params    A bundle containing the parameters of the event
     */
    void onEvent(String eventName, Bundle params);
}
