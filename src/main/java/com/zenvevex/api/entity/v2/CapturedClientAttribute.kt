/*
 * Base for client attributes stored in a string-keyed map; the JSON constructor sends every key
 * through the overridable put.
 */
package com.zenvevex.api.entity.v2

import org.json.JSONObject

sealed class CapturedClientAttribute protected constructor() {
    internal val data: MutableMap<String, Any> = mutableMapOf()

    protected constructor(json: JSONObject) : this() {
        json.keys().forEach {
            put(it, json.get(it))
        }
    }

    open fun put(key: String, value: Any) {
        data[key] = value
    }
}
