/*
 * Converts PreapprovalExcludeRuleDto to and from a JSON object with type and value keys, both read
 * and written by one shared String adapter. Both fields are required and have no defaults, so
 * fromJson needs no mask and calls the constructor directly once the object ends.
 */
package com.zenvevex.api.entity.appconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PreapprovalExcludeRuleDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PreapprovalExcludeRuleDto>() {
    private val options = JsonReader.Options.of("type",
        "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    /**
     * Capacity 47 equals the 21 + 25 + 1 characters appended below.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("PreapprovalExcludeRuleDto").append(')')
    }

    override fun fromJson(reader: JsonReader): PreapprovalExcludeRuleDto {
        var type: String? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails at once; a missing key fails only after endObject, while the
                // constructor arguments are built.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                1 -> value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__",
                    "value", reader)
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields in rules are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PreapprovalExcludeRuleDto(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            value = value ?: throw Util.missingProperty("value__", "value", reader)
        )
    }
    override fun toJson(writer: JsonWriter, value: PreapprovalExcludeRuleDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
