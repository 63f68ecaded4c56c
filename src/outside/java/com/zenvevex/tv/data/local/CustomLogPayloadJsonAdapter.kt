/*
 * Converts CustomLogPayload to and from a JSON object for Moshi, one field at a time. fromJson
 * stores each known key in a nullable local, skips unknown keys, and builds the payload only after
 * the object closes, so key order in the input does not matter. toJson writes the five fields in
 * declaration order.
 */
package com.zenvevex.tv.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CustomLogPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomLogPayload>() {
    /**
     * The index order must match the when branches in fromJson: selectName returns 0 for "type"
     * through 4 for "captureId", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "summary", "revision", "hasLogcatBundle", "captureId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "revision")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hasLogcatBundle")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "captureId")

    /**
     * 38 is only the builder's starting capacity; longer text still fits.
     */
    override fun toString(): String = StringBuilder(38).append("GeneratedJsonAdapter(").append("CustomLogPayload").append(')').toString()

    override fun fromJson(reader: JsonReader): CustomLogPayload {
        var type: String? = null
        var summary: String? = null
        var revision: Int? = null
        var hasLogcatBundle: Boolean? = null
        var captureId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value wins, because each branch simply reassigns
            // its local.
            when (reader.selectName(options)) {
                // A key that is present with a null value fails at once with unexpectedNull. This
                // is a different error from the missingProperty raised when the key is absent.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> summary = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("summary", "summary", reader)
                2 -> revision = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("revision", "revision", reader)
                3 -> hasLogcatBundle = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasLogcatBundle", "hasLogcatBundle", reader)
                // captureId accepts an explicit null, and it stays null when the key is absent.
                4 -> captureId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key is consumed together with its value, whether scalar or
                    // nested, so the loop stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required local that is still null here means its key never appeared. For example,
        // {"type":"a","summary":"b","revision":1} fails on hasLogcatBundle.
        return CustomLogPayload(type = type ?: throw Util.missingProperty("type", "type", reader), summary = summary ?: throw Util.missingProperty("summary", "summary", reader), revision = revision ?: throw Util.missingProperty("revision", "revision", reader), hasLogcatBundle = hasLogcatBundle ?: throw Util.missingProperty("hasLogcatBundle", "hasLogcatBundle", reader), captureId = captureId)
    }

    override fun toJson(writer: JsonWriter, value: CustomLogPayload?) {
        if (value == null) {
            // A null value is rejected here. Callers that need to write null must wrap the adapter
            // with nullSafe(), as the message says.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("summary")
        stringAdapter.toJson(writer, value.summary)
        writer.name("revision")
        intAdapter.toJson(writer, value.revision)
        writer.name("hasLogcatBundle")
        booleanAdapter.toJson(writer, value.hasLogcatBundle)
        writer.name("captureId")
        nullableStringAdapter.toJson(writer, value.captureId)
        writer.endObject()
    }
}
