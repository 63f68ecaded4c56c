/*
 * Converts RecordSession objects to and from JSON objects with five named fields. Each value is
 * handed to a Boolean, Long or ArrayList<Record> adapter obtained from the Moshi instance at
 * construction. While reading, a bitmask records which fields appeared. When all five appear, the
 * primary constructor is called; otherwise the mask goes to a defaults constructor found by
 * reflection and cached in a volatile field. Writing always emits every field, in the same order
 * as the reading options.
 */
package com.zenvevex.replaycapture.model

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import java.util.ArrayList

class RecordSessionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RecordSession>() {
    /**
     * The index of each name here is what selectName returns, so this order must match cases 0 to
     * 4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("inProgress",
        "recordStarted", "recordEnded", "lastFrameTimeMs", "records")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "inProgress")

    /**
     * This one adapter is shared by recordStarted, recordEnded and lastFrameTimeMs.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "recordStarted")

    private val recordsAdapter: JsonAdapter<ArrayList<Record>> = moshi.adapter(Types.newParameterizedType(ArrayList::class.java, Record::class.java),
        emptySet(), "records")

    @Volatile
    private var cachedConstructor: Constructor<RecordSession>? = null

    override fun fromJson(reader: JsonReader): RecordSession {
        // These starting values are placeholders: for any field whose mask bit stays set, the
        // constructor's own default replaces them.
        var inProgress: Boolean? = false
        var recordStarted: Long? = 0L
        var recordEnded: Long? = 0L
        var lastFrameTimeMs: Long? = 0L
        var records: ArrayList<Record>? = null
        // Bits 0 to 4 start set, and each is cleared when its field is read; bits above 4 stay
        // set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped along with their values, so extra keys do not fail
                    // the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws rather than keeping the default; a repeated key
                    // overwrites the earlier value and clears the same bit again.
                    inProgress = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("inProgress", "inProgress", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    recordStarted = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("recordStarted", "recordStarted", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    recordEnded = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("recordEnded", "recordEnded", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    lastFrameTimeMs = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("lastFrameTimeMs", "lastFrameTimeMs", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    records = recordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("records", "records", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // Example: reading only inProgress and records leaves -1 & ~0x1 & ~0x10 = 0xFFFFFFEE, so
        // this test fails and the defaults path runs; only all five fields give 0xFFFFFFE0.
        if (mask0 == 0xFFFFFFE0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RecordSession(
                inProgress!!,
                recordStarted!!,
                recordEnded!!,
                lastFrameTimeMs!!,
                records as ArrayList<Record>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<RecordSession> = this.cachedConstructor ?:
                RecordSession::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, ArrayList::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
            // The mask tells the constructor which arguments to replace with their defaults, and
            // the trailing null fills the marker parameter.
            return localConstructor.newInstance(inProgress, recordStarted, recordEnded,
                lastFrameTimeMs, records, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: RecordSession?) {
        // Null is rejected here; an adapter wrapped with nullSafe() handles null before this
        // point.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("inProgress")
        booleanAdapter.toJson(writer, value.inProgress)
        writer.name("recordStarted")
        longAdapter.toJson(writer, value.recordStarted)
        writer.name("recordEnded")
        longAdapter.toJson(writer, value.recordEnded)
        writer.name("lastFrameTimeMs")
        longAdapter.toJson(writer, value.lastFrameTimeMs)
        writer.name("records")
        recordsAdapter.toJson(writer, value.records)
        writer.endObject()
    }

    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("RecordSession").append(')')
        }
}
