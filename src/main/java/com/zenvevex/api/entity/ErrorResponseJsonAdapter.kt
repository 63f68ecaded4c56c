/*
 * Turns an error body into an ErrorResponse. A JSON object is read as a map and always yields a
 * GenericErrorResponse; any other token yields null. Writing is not supported.
 */
package com.zenvevex.api.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class ErrorResponseJsonAdapter : JsonAdapter<ErrorResponse>() {
    override fun fromJson(reader: JsonReader): ErrorResponse? {
        return if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
            val rawJson = reader.readJsonValue() as? Map<*, *>? ?: error("dead code")
            // The cast throws if message is missing or is not a string. error_type uses a safe
            // cast, so a non-string value reaches ErrorType.from as null.
            val message = rawJson["message"] as String
            val type = ErrorType.from(rawJson["error_type"] as? String)
            GenericErrorResponse(message, type)
        } else {
            null
        }
    }

    override fun toJson(writer: JsonWriter, value: ErrorResponse?) {
        TODO("Not yet implemented")
    }

}
