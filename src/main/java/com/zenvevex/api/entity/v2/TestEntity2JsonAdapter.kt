/*
 * Converts TestEntity2 to and from a JSON object with Moshi, mapping nine JSON names to
 * constructor parameters. Each field has its own adapter, requested from Moshi with a
 * SetDefaultIfNull qualifier and built once in the constructor. fromJson and toJson share these
 * adapters. fromJson reads names in any order into nullable locals, then builds the entity in one
 * of two ways: through the primary constructor, or, when stringWithDefaultOfUnset2 is absent,
 * through the Kotlin defaults constructor, which is found by reflection and cached in
 * constructorRef. toJson writes every property back in a fixed order under the same names.
 */
package com.zenvevex.api.entity.v2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.zenvevex.api.moshi.SetDefaultIfNull
import java.lang.reflect.Constructor
import java.util.Date

/**
 * The Moshi instance is used only to look up the per-field adapters below and is not kept.
 */
class TestEntity2JsonAdapter(
    moshi: Moshi
) : JsonAdapter<TestEntity2>() {
    /**
     * Order matters: selectName returns the position of the matched name, and the when branches in
     * fromJson key on those positions, so index 8, customAdapter, is the JSON name for the data
     * property. Adding or reordering names means updating both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("stringWithDefault",
        "intWithDefault", "longWithDefault", "stringWithDefaultOfUnset", "doubleWithDefaultOfUnset",
        "booleanWithDefaultOfUnset", "stringWithDefaultOfUnset2", "listWithDefaultOfUnset", "customAdapter")

    /**
     * Each adapter is looked up with a SetDefaultIfNull carrying the text given here, and the last
     * argument is the property name Moshi uses in error messages. What the text does depends on
     * the adapter Moshi returns, not on this class.
     */
    private val stringAtSetDefaultIfNullAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        setOf(SetDefaultIfNull("\"default\"")), "stringWithDefault")

    private val intAtSetDefaultIfNullAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        setOf(SetDefaultIfNull("123")), "intWithDefault")

    private val longAtSetDefaultIfNullAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        setOf(SetDefaultIfNull("2147483648")), "longWithDefault")

    /**
     * Shared by stringWithDefaultOfUnset and stringWithDefaultOfUnset2, since both have the same
     * type and qualifier text.
     */
    private val stringAtSetDefaultIfNullAdapterUnset: JsonAdapter<String> = moshi.adapter(String::class.java,
        setOf(SetDefaultIfNull("\u0000")), "stringWithDefaultOfUnset")

    private val doubleAtSetDefaultIfNullAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        setOf(SetDefaultIfNull("\u0000")), "doubleWithDefaultOfUnset")

    private val booleanAtSetDefaultIfNullAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        setOf(SetDefaultIfNull("\u0000")), "booleanWithDefaultOfUnset")

    /**
     * The list element is Byte's object type because a List cannot hold primitive bytes; the raw
     * List class appears again in the reflected constructor signature.
     */
    private val listOfByteAtSetDefaultIfNullAdapter: JsonAdapter<List<Byte>> = moshi.adapter(Types.newParameterizedType(
        List::class.java,
        Byte::class.javaObjectType), setOf(SetDefaultIfNull("\u0000")), "listWithDefaultOfUnset")

    private val dateAtSetDefaultIfNullAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java,
        setOf(SetDefaultIfNull("\"2023-01-01T00:00:00+0900\"")), "data")

    @Volatile
    private var constructorRef: Constructor<TestEntity2>? = null

    /**
     * The capacity 33 only sizes the builder; the result reads GeneratedJsonAdapter(TestEntity2).
     */
    override fun toString(): String = StringBuilder(33).append("GeneratedJsonAdapter(")
        .append("TestEntity2").append(')').toString()

    /**
     * The reader must be positioned at a JSON object. A duplicate name overwrites the earlier
     * value, so the last one wins. An explicit null returned by a field adapter throws at once,
     * while an absent key is checked only after the object ends.
     */
    override fun fromJson(reader: JsonReader): TestEntity2 {
        var stringWithDefaultRef: String? = null
        var intWithDefaultRef: Int? = null
        var longWithDefaultRef: Long? = null
        var stringWithDefaultOfUnsetRef: String? = null
        var doubleWithDefaultOfUnsetRef: Double? = null
        var booleanWithDefaultOfUnsetRef: Boolean? = null
        var stringWithDefaultOfUnset2Ref: String? = null
        var listWithDefaultOfUnsetRef: List<Byte>? = null
        var dataRef: Date? = null
        // All 32 bits start set. Only bit 6 (0x40) is ever cleared, when stringWithDefaultOfUnset2
        // is read, so the mask records whether that seventh constructor parameter needs its
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the next name in options, or -1 for a name not
            // listed.
            when (reader.selectName(options)) {
                0 -> {
                    stringWithDefaultRef = stringAtSetDefaultIfNullAdapter.fromJson(reader)
                    if (stringWithDefaultRef == null) {
                        throw Util.unexpectedNull("stringWithDefault", "stringWithDefault",
                                reader)
                    }
                }
                1 -> {
                    intWithDefaultRef = intAtSetDefaultIfNullAdapter.fromJson(reader)
                    if (intWithDefaultRef == null) {
                        throw Util.unexpectedNull("intWithDefault", "intWithDefault", reader)
                    }
                }
                2 -> {
                    longWithDefaultRef = longAtSetDefaultIfNullAdapter.fromJson(reader)
                    if (longWithDefaultRef == null) {
                        throw Util.unexpectedNull("longWithDefault", "longWithDefault", reader)
                    }
                }
                3 -> {
                    stringWithDefaultOfUnsetRef = stringAtSetDefaultIfNullAdapterUnset.fromJson(reader)
                    if (stringWithDefaultOfUnsetRef == null) {
                        throw Util.unexpectedNull("stringWithDefaultOfUnset",
                                "stringWithDefaultOfUnset", reader)
                    }
                }
                4 -> {
                    doubleWithDefaultOfUnsetRef = doubleAtSetDefaultIfNullAdapter.fromJson(reader)
                    if (doubleWithDefaultOfUnsetRef == null) {
                        throw Util.unexpectedNull("doubleWithDefaultOfUnset",
                                "doubleWithDefaultOfUnset", reader)
                    }
                }
                5 -> {
                    booleanWithDefaultOfUnsetRef = booleanAtSetDefaultIfNullAdapter.fromJson(reader)
                    if (booleanWithDefaultOfUnsetRef == null) {
                        throw Util.unexpectedNull("booleanWithDefaultOfUnset",
                                "booleanWithDefaultOfUnset", reader)
                    }
                }
                6 -> {
                    stringWithDefaultOfUnset2Ref = stringAtSetDefaultIfNullAdapterUnset.fromJson(reader)
                    if (stringWithDefaultOfUnset2Ref == null) {
                        throw Util.unexpectedNull("stringWithDefaultOfUnset2",
                                "stringWithDefaultOfUnset2", reader)
                    }
                    // Marks stringWithDefaultOfUnset2 as present in the constructor's default mask
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    listWithDefaultOfUnsetRef = listOfByteAtSetDefaultIfNullAdapter.fromJson(reader)
                    if (listWithDefaultOfUnsetRef == null) {
                        throw Util.unexpectedNull("listWithDefaultOfUnset",
                                "listWithDefaultOfUnset", reader)
                    }
                }
                // The JSON key customAdapter fills the data property; errors report data_ as the
                // property and customAdapter as the key.
                8 -> {
                    dataRef = dateAtSetDefaultIfNullAdapter.fromJson(reader)
                    if (dataRef == null) {
                        throw Util.unexpectedNull("data_", "customAdapter", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the missing-property checks, so every key has been seen by
        // the time a required one is judged absent.
        reader.endObject()
        // stringWithDefaultOfUnset2 was read, so the constructor is called directly
        if (mask0 == 0x40.inv()) {
            // The other fields are still required: a key that never appeared throws through
            // Util.missingProperty. The cast of stringWithDefaultOfUnset2Ref holds because bit 6
            // is cleared only after a non-null read.
            @Suppress("UNCHECKED_CAST")
            return TestEntity2(
                stringWithDefault = stringWithDefaultRef ?: throw Util.missingProperty("stringWithDefault",
                        "stringWithDefault", reader),
                intWithDefault = intWithDefaultRef ?: throw Util.missingProperty("intWithDefault",
                        "intWithDefault", reader),
                longWithDefault = longWithDefaultRef ?: throw Util.missingProperty("longWithDefault",
                        "longWithDefault", reader),
                stringWithDefaultOfUnset = stringWithDefaultOfUnsetRef ?: throw Util.missingProperty("stringWithDefaultOfUnset",
                        "stringWithDefaultOfUnset", reader),
                doubleWithDefaultOfUnset = doubleWithDefaultOfUnsetRef ?: throw Util.missingProperty("doubleWithDefaultOfUnset",
                        "doubleWithDefaultOfUnset", reader),
                booleanWithDefaultOfUnset = booleanWithDefaultOfUnsetRef ?: throw Util.missingProperty("booleanWithDefaultOfUnset",
                        "booleanWithDefaultOfUnset", reader),
                stringWithDefaultOfUnset2 = stringWithDefaultOfUnset2Ref as String,
                listWithDefaultOfUnset = listWithDefaultOfUnsetRef ?: throw Util.missingProperty("listWithDefaultOfUnset",
                        "listWithDefaultOfUnset", reader),
                data = dataRef ?: throw Util.missingProperty("data_", "customAdapter", reader)
            )
        } else {
            // The signature lists the nine parameter types, then the int mask and Kotlin's
            // DefaultConstructorMarker, matching the synthetic constructor Kotlin emits for
            // default arguments.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?:
                TestEntity2::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        String::class.java, Double::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        String::class.java, List::class.java, Date::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // With bit 6 still set, Kotlin's defaults constructor ignores the null passed for
            // stringWithDefaultOfUnset2 and uses the default declared for it. The other eight
            // fields must still be present, or missingProperty throws. The trailing null fills the
            // marker parameter.
            return localConstructor.newInstance(
                stringWithDefaultRef ?: throw Util.missingProperty("stringWithDefault",
                        "stringWithDefault", reader),
                intWithDefaultRef ?: throw Util.missingProperty("intWithDefault",
                        "intWithDefault", reader),
                longWithDefaultRef ?: throw Util.missingProperty("longWithDefault",
                        "longWithDefault", reader),
                stringWithDefaultOfUnsetRef ?: throw Util.missingProperty("stringWithDefaultOfUnset",
                        "stringWithDefaultOfUnset", reader),
                doubleWithDefaultOfUnsetRef ?: throw Util.missingProperty("doubleWithDefaultOfUnset",
                        "doubleWithDefaultOfUnset", reader),
                booleanWithDefaultOfUnsetRef ?: throw Util.missingProperty("booleanWithDefaultOfUnset",
                        "booleanWithDefaultOfUnset", reader),
                stringWithDefaultOfUnset2Ref,
                listWithDefaultOfUnsetRef ?: throw Util.missingProperty("listWithDefaultOfUnset",
                        "listWithDefaultOfUnset", reader),
                dataRef ?: throw Util.missingProperty("data_", "customAdapter", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Writes all nine properties in the order of options with the same qualified adapters as
     * fromJson, so data goes out under customAdapter. A null value throws; wrap the adapter with
     * nullSafe() to write JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value: TestEntity2?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("stringWithDefault")
        stringAtSetDefaultIfNullAdapter.toJson(writer, value.stringWithDefault)
        writer.name("intWithDefault")
        intAtSetDefaultIfNullAdapter.toJson(writer, value.intWithDefault)
        writer.name("longWithDefault")
        longAtSetDefaultIfNullAdapter.toJson(writer, value.longWithDefault)
        writer.name("stringWithDefaultOfUnset")
        stringAtSetDefaultIfNullAdapterUnset.toJson(writer, value.stringWithDefaultOfUnset)
        writer.name("doubleWithDefaultOfUnset")
        doubleAtSetDefaultIfNullAdapter.toJson(writer, value.doubleWithDefaultOfUnset)
        writer.name("booleanWithDefaultOfUnset")
        booleanAtSetDefaultIfNullAdapter.toJson(writer, value.booleanWithDefaultOfUnset)
        writer.name("stringWithDefaultOfUnset2")
        stringAtSetDefaultIfNullAdapterUnset.toJson(writer, value.stringWithDefaultOfUnset2)
        writer.name("listWithDefaultOfUnset")
        listOfByteAtSetDefaultIfNullAdapter.toJson(writer, value.listWithDefaultOfUnset)
        writer.name("customAdapter")
        dateAtSetDefaultIfNullAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
