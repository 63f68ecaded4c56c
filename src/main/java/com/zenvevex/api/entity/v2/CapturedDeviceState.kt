/*
 * Holds device state as a key-value map that is checked on the way in: values from the
 * constructors, put and putAll all pass through put's checks, and toMap gives a read-only view.
 */
package com.zenvevex.api.entity.v2

import logging.AppLogHub
import java.util.Collections
import java.util.regex.Pattern
import org.json.JSONObject

class CapturedDeviceState: CapturedClientAttribute {
    constructor(): this(JSONObject())
    constructor(data: JSONObject): super(data)
    constructor(jsonString: String): this(JSONObject(jsonString))

    override fun put(key: String, value: Any) {
        // Keys must be 3 to 256 characters of letters, digits, dot, underscore or dollar, so "os"
        // is dropped with a warning.
        if (!VALID_KEY_PATTERN.matcher(key).matches()) {
            AppLogHub.logger.warn("Invalid key: $key")
            return
        }
        // Only String values are length-checked: a 129-character string is dropped, while numbers
        // pass.
        if (value is String && value.length > MAX_LENGTH_OF_VALUE) {
            AppLogHub.logger.warn("Value is too long: $value")
            return
        }
        super.put(key, value)
    }

    fun putAll(jsonObject: JSONObject) {
        jsonObject.keys().forEach {
            put(it, jsonObject.get(it))
        }
    }

    fun toMap(): Map<String, Any> {
        return Collections.unmodifiableMap(data)
    }

    companion object {
        private const val MAX_LENGTH_OF_VALUE = 128
        private val VALID_KEY_PATTERN = Pattern.compile("^[a-zA-Z0-9._\$]{3,256}$")
    }
}
