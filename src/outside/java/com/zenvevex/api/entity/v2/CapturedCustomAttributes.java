/*
 * Exposes captured custom attributes, parsed from a JSONObject or JSON text by the parent class,
 * as a read-only map of string values.
 */
package com.zenvevex.api.entity.v2;

import collections.MapUtils;

import j$.util.DesugarCollections;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CapturedCustomAttributes extends CapturedClientAttribute {
    public final Map<String, String> toMap() {
        Map<String, Object> data = getData$api_release();
        // LinkedHashMap keeps the entries in the iteration order of the stored data.
        Map result = new LinkedHashMap(MapUtils.capacity(data.size()));
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Each value is converted with its own toString, so non-string values appear as their
            // text form.
            result.put(entry.getKey(), entry.getValue().toString());
        }
        return DesugarCollections.unmodifiableMap(result);
    }

    public CapturedCustomAttributes(JSONObject data) {
        super(data, null);
    }

    /**
     * If the text is not a valid JSON object, JSONException is thrown before the parent
     * constructor runs.
     */
    public CapturedCustomAttributes(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }
}
