/*
 * Moshi adapter for LogCatPayload. fromJson reads only captureId and skips every other key, so an
 * empty object gives a payload with a null captureId. toJson writes the single field.
 */
package com.zenvevex.tv.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LogCatPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LogCatPayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("captureId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "captureId")

    override fun toString(): String = StringBuilder(35).append("GeneratedJsonAdapter(").append("LogCatPayload").append(')').toString()

    override fun fromJson(reader: JsonReader): LogCatPayload {
        var captureId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> captureId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Skipping the name and the value together leaves the reader at the next key,
                    // even when the skipped value is a nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No field is required, so there is no missing-property check. If captureId appears more
        // than once, the last value is kept.
        return LogCatPayload(captureId = captureId)
    }

    override fun toJson(writer: JsonWriter, value: LogCatPayload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("captureId")
        nullableStringAdapter.toJson(writer, value.captureId)
        writer.endObject()
    }
}
