/*
 * Converts RecordSession to and from a JSON object with Moshi. Reading matches each key against a
 * fixed name table, hands its value to a boolean, long or Record-list adapter, and clears one bit
 * of a mask per key found. Unknown keys are skipped, and a null value for a known key fails. When
 * all five keys were seen, the primary constructor is called directly. Otherwise the Kotlin
 * defaults constructor is found by reflection once, cached, and given the mask so that absent
 * parameters take their declared defaults; writing always emits all five keys.
 */
package com.zenvevex.tv.replaycapture.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class RecordSessionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RecordSession>() {

    /**
     * The order here defines the indices selectName returns, so branches 0 to 4 in fromJson must
     * follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("inProgress",
            "recordStarted",
            "recordEnded", "lastFrameTimeMs",
            "records")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "inProgress")

    /**
     * The one long adapter serves recordStarted, recordEnded and lastFrameTimeMs alike.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "recordStarted")

    private val recordsAdapter: JsonAdapter<ArrayList<Record>> =
        moshi.adapter(Types.newParameterizedType(ArrayList::class.java, Record::class.java),
                emptySet(), "records")

    @Volatile
    private var constructorRef: Constructor<RecordSession>? = null

    override fun toString(): String = buildString(35) {
                    append("GeneratedJsonAdapter(").append("RecordSession").append(')') }

    override fun fromJson(reader: JsonReader): RecordSession {
        // These starting values reach a constructor only when their mask bit is still set, which
        // tells the defaults constructor to ignore them.
        var inProgress: Boolean? = false
        // Bits 0 to 4 stand for inProgress, recordStarted, recordEnded, lastFrameTimeMs and
        // records; a set bit means the parameter was absent. With only inProgress and records
        // present, the mask ends as -1 and ~0x1 and ~0x10, which is 0xFFFFFFEE.
        var mask0 = -1
        var recordStarted: Long? = 0L
        var recordEnded: Long? = 0L
        var lastFrameTimeMs: Long? = 0L
        var records: ArrayList<Record>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    inProgress = booleanAdapter.fromJson(reader)
                    if (inProgress == null) {
                        throw Util.unexpectedNull("inProgress", "inProgress", reader)
                    } else {
                        mask0 = mask0 and 0x1.inv()
                    }
                }
                1 -> {
                    recordStarted = longAdapter.fromJson(reader)
                    if (recordStarted == null) {
                        throw Util.unexpectedNull("recordStarted", "recordStarted", reader)
                    } else {
                        mask0 = mask0 and 0x2.inv()
                    }
                }
                2 -> {
                    recordEnded = longAdapter.fromJson(reader)
                    if (recordEnded == null) {
                        throw Util.unexpectedNull("recordEnded", "recordEnded", reader)
                    } else {
                        mask0 = mask0 and 0x4.inv()
                    }
                }
                3 -> {
                    lastFrameTimeMs = longAdapter.fromJson(reader)
                    if (lastFrameTimeMs == null) {
                        throw Util.unexpectedNull("lastFrameTimeMs", "lastFrameTimeMs", reader)
                    } else {
                        mask0 = mask0 and 0x8.inv()
                    }
                }
                4 -> {
                    records = recordsAdapter.fromJson(reader)
                    if (records == null) {
                        throw Util.unexpectedNull("records", "records", reader)
                    } else {
                        mask0 = mask0 and 0x10.inv()
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE0 has exactly the low five bits clear, so this holds only when every key
        // appeared, and the non-null assertions cannot fail.
        if (mask0 == 0xFFFFFFE0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RecordSession(
                    inProgress!!,
                    recordStarted!!,
                    recordEnded!!,
                    lastFrameTimeMs!!,
                    records!!)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RecordSession> =
                this.constructorRef ?: RecordSession::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                                                Long::class.javaPrimitiveType,
                                                Long::class.javaPrimitiveType,
                                                Long::class.javaPrimitiveType,
                                                ArrayList::class.java, Int::class.javaPrimitiveType,
                    DefaultConstructorMarker::class.java)
                                                       .let {
                        this.constructorRef = it
                        it
                    }
            // The mask goes in the slot after the five values and null fills the
            // DefaultConstructorMarker slot; values whose bits are set are replaced by the class
            // defaults.
            return localConstructor.newInstance(
                inProgress,
                recordStarted,
                recordEnded,
                lastFrameTimeMs,
                records,
                mask0,
                null
            )
        }
    }

    /**
     * A null session throws instead of writing JSON null, so nullable values need the nullSafe()
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value: RecordSession?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written under the same names as the options table, so output read back here
        // takes the direct constructor path.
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
}
