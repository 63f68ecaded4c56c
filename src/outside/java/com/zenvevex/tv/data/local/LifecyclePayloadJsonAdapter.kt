/*
 * Reads and writes LifecyclePayload JSON for Moshi. While fromJson collects fields into locals,
 * mask0 records which parameters with defaults were supplied. When revisionFrom was present, the
 * primary constructor is called directly. Otherwise the Kotlin default-arguments constructor is
 * called through reflection so the declared default applies; it is looked up once and cached in
 * constructorRef. toJson writes all three fields in declaration order.
 */
package com.zenvevex.tv.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LifecyclePayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LifecyclePayload>() {
    /**
     * selectName maps these names to 0, 1 and 2 in this order, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lifecycleType", "revision", "revisionFrom")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "lifecycleType")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "revision")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "revisionFrom")

    /**
     * Volatile, so a constructor cached by one thread is visible to others. If two threads race,
     * each looks up the same constructor and one assignment wins.
     */
    @Volatile
    private var constructorRef: Constructor<LifecyclePayload>? = null

    override fun toString(): String = StringBuilder(38).append("GeneratedJsonAdapter(").append("LifecyclePayload").append(')').toString()

    override fun fromJson(reader: JsonReader): LifecyclePayload {
        var lifecycleType: String? = null
        var revision: Int? = null
        var revisionFrom: Int? = null
        // Bit 2 is cleared once revisionFrom was read, so its default value is not needed.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> lifecycleType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lifecycleType", "lifecycleType", reader)
                1 -> revision = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("revision", "revision", reader)
                2 -> {
                    // An explicit JSON null still counts as supplied, so it takes the direct path
                    // below with revisionFrom = null.
                    revisionFrom = nullableIntAdapter.fromJson(reader)
                    // Clearing bit 2 of -1 (all bits set) gives 0xfffffffb, which is -5 as an Int.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // revisionFrom is the only parameter with a default, so this equality means the plain
        // constructor is enough. When the key is absent, mask0 stays -1 and the reflective path
        // runs instead. That path's getDeclaredConstructor types must match the synthetic
        // signature: the three properties, then the Int mask, then the marker.
        if (mask0 == 0xfffffffb.toInt()) {
            return LifecyclePayload(lifecycleType = lifecycleType ?: throw Util.missingProperty("lifecycleType", "lifecycleType", reader), revision = revision ?: throw Util.missingProperty("revision", "revision", reader), revisionFrom = revisionFrom)
        }
        // The synthetic default-arguments constructor fills in the missing revisionFrom.
        val localConstructor: Constructor<LifecyclePayload> = this.constructorRef
            ?: LifecyclePayload::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // mask0 tells the synthetic constructor which arguments to replace with their defaults,
        // and the final null fills the marker parameter. The required-field checks still throw
        // missingProperty before the call is made.
        return localConstructor.newInstance(
            lifecycleType ?: throw Util.missingProperty("lifecycleType", "lifecycleType", reader),
            revision ?: throw Util.missingProperty("revision", "revision", reader),
            revisionFrom,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: LifecyclePayload?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lifecycleType")
        stringAdapter.toJson(writer, value.lifecycleType)
        writer.name("revision")
        intAdapter.toJson(writer, value.revision)
        writer.name("revisionFrom")
        nullableIntAdapter.toJson(writer, value.revisionFrom)
        writer.endObject()
    }
}
