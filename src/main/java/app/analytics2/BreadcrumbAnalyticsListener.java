/*
 * Turns analytics events into Crashlytics breadcrumbs. registerBreadcrumbHandler stores the
 * handler that Crashlytics supplies, and that field is the only state the class keeps. onEvent
 * then serializes each event's name and bundle parameters to a JSON string, adds the "$A$:" prefix
 * and passes it to that handler. A JSONException is logged as a warning and the event is skipped,
 * so serialization problems never reach the caller.
 */
package app.analytics2;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import logging.AppLogHub;

public class BreadcrumbAnalyticsListener implements AnalyticsEventListener, BreadcrumbSource {
    private BreadcrumbHandler connector;

    /**
     * Each bundle key is copied with its raw value into the nested "parameters" object. For
     * example, event "login" with method=email gives name "login" and parameters
     * {"method":"email"}.
     */
    private static String toJson(String eventName, Bundle params) throws JSONException {
        JSONObject jsonParams = new JSONObject();
        for (String key : params.keySet()) {
            jsonParams.put(key, params.get(key));
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", eventName);
        jsonObject.put("parameters", jsonParams);
        return jsonObject.toString();
    }

    @Override // BreadcrumbSource
    public void registerBreadcrumbHandler(BreadcrumbHandler connector) {
        this.connector = connector;
        AppLogHub.instance.debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override // app.analytics2.AnalyticsEventListener
    public void onEvent(String eventName, Bundle params) {
        // Events that arrive before registerBreadcrumbHandler are dropped, not buffered.
        if (this.connector != null) {
            try {
                String serializedEvent = toJson(eventName, params);
                this.connector.handleBreadcrumb("$A$:" + serializedEvent);
            } catch (JSONException e) {
                AppLogHub.instance.warn("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
