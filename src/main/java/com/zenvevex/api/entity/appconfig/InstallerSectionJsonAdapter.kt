/*
 * Converts InstallerSection to and from a JSON object, decoding preapproval_excludes through a
 * List adapter built from Moshi for the rule type. fromJson clears bit 0 of a mask when the key
 * appears. With the key it uses the primary constructor; without it, a cached default-argument
 * constructor applies the empty-list default. toJson always writes the list.
 */
package com.zenvevex.api.entity.appconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class InstallerSectionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<InstallerSection>() {
    private val options = JsonReader.Options.of("preapproval_excludes")

    /**
     * Types.newParameterizedType describes List<PreapprovalExcludeRuleDto>, so Moshi supplies a
     * list adapter that decodes each element as a rule.
     */
    private val listOfPreapprovalExcludeRuleDtoAdapter:
            JsonAdapter<List<PreapprovalExcludeRuleDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                PreapprovalExcludeRuleDto::class.java), emptySet(), "preapprovalExcludes")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("InstallerSection").append(')')
    }

    override fun fromJson(reader: JsonReader): InstallerSection {
        var preapprovalExcludes: List<PreapprovalExcludeRuleDto>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null list is rejected; only an absent key falls back to the empty
                    // default.
                    preapprovalExcludes = listOfPreapprovalExcludeRuleDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("preapprovalExcludes", "preapproval_excludes", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when the key is present, -1 and 0xfffffffe gives 0xfffffffe, so the cast below
        // is non-null; otherwise mask0 stays -1.
        if (mask0 == 0xfffffffe.toInt()) {
            return InstallerSection(
                preapprovalExcludes = preapprovalExcludes as List<PreapprovalExcludeRuleDto>
            )
        } else {
            val localConstructor = this.constructorRef ?:
                InstallerSection::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // Passing mask -1 sets bit 0, so the constructor ignores the null list and uses
            // emptyList().
            return localConstructor.newInstance(
                preapprovalExcludes,
                mask0,
                null
            )
        }
    }
    override fun toJson(writer: JsonWriter, value: InstallerSection?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("preapproval_excludes")
        listOfPreapprovalExcludeRuleDtoAdapter.toJson(writer, value.preapprovalExcludes)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<InstallerSection>? = null
}
