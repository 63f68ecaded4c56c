package app.analytics2;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import breadcrumbs.BreadcrumbProvider;
import breadcrumbs.BreadcrumbSink;

import logging.CrashLogger;

public class BreadcrumbAnalyticsListener implements AnalyticsEventListener, BreadcrumbProvider {
    private BreadcrumbSink connector;

    /**
     * Produces {"name": eventName, "parameters": {...}} with every bundle entry copied. A null
     * params throws at keySet.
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

    @Override // breadcrumbs.BreadcrumbProvider
    public void registerSink(BreadcrumbSink connector) {
        this.connector = connector;
        CrashLogger.getInstance().debug("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override // app.analytics2.AnalyticsEventListener
    public void onEvent(String eventName, Bundle params) {
        // Events that arrive before registerSink are dropped, not buffered.
        if (this.connector != null) {
            try {
                String serializedEvent = toJson(eventName, params);
                // The "$A$:" prefix goes in front of the JSON text handed to the sink.
                this.connector.handle("$A$:" + serializedEvent);
            } catch (JSONException e) {
                CrashLogger.getInstance().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
