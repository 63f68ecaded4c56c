/*
 * Converts Record to and from a JSON object with the keys file, status, startPresentationTimeUs,
 * startWallClockTimeMs and durationMs. fromJson tracks which defaulted properties were present
 * with a bitmask. When all four are present it calls the primary constructor. Otherwise it calls
 * Record's synthetic defaults constructor, which fills in defaults for the properties whose bits
 * are still set. toJson always writes all five keys in the same order.
 */
package com.zenvevex.replaycapture.model

import com.squareup.moshi.internal.Util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.File
import java.lang.reflect.Constructor

internal class RecordJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Record>() {
  /**
   * The index of each name here is the selectName result handled in fromJson, so the order must
   * match the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("file", "status",
      "startPresentationTimeUs", "startWallClockTimeMs", "durationMs")

  private val fileAdapter: JsonAdapter<File> = moshi.adapter(File::class.java, emptySet(),
      "file")

  private val statusAdapter: JsonAdapter<RecordStatus> = moshi.adapter(RecordStatus::class.java,
      emptySet(), "status")

  /**
   * The three Long properties share this single adapter.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "startPresentationTimeUs")

  /**
   * Caches the reflective constructor lookup; a race only repeats the lookup, and both results are
   * equivalent.
   */
  @Volatile
  private var constructorRef: Constructor<Record>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(Record)"

  public override fun fromJson(reader: JsonReader): Record {
    var localStatus: RecordStatus? = null
    // A set bit means "use the default": bit 1 is status, bits 2 to 4 are the three Longs, and bit
    // 0 stays set because file has no default.
    var mask0 = -1
    // These zeros are placeholders; when a property's bit is still set, the defaults constructor
    // ignores the passed value.
    var startPresentationTimeUs: Long? = 0
    var startWallClockTimeMs: Long? = 0
    var durationMs: Long? = 0
    var file: File? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for file throws here, while a missing file key is reported later as a
        // missing property.
        0 -> file = fileAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("file_", "file", reader)
        1 -> {
          localStatus = statusAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("status", "status",
              reader)
          // Clears bit 1 (status). The later masks clear bits 2, 3 and 4 in the same way, and a
          // repeated key just clears the same bit again.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          startPresentationTimeUs = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("startPresentationTimeUs",
              "startPresentationTimeUs", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          startWallClockTimeMs = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("startWallClockTimeMs",
              "startWallClockTimeMs", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          durationMs = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("durationMs", "durationMs", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared. For example, JSON holding only file and
    // durationMs leaves the mask at 0xffffffef, which takes the reflective branch.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Record(file ?: throw Util.missingProperty("file_", "file", reader)
          , localStatus as RecordStatus, startPresentationTimeUs!!, startWallClockTimeMs!!,
              durationMs!!)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          Record::class.java.getDeclaredConstructor(File::class.java, RecordStatus::class.java,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults; the trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(file ?: throw Util.missingProperty("file_", "file",
          reader)
          , localStatus, startPresentationTimeUs, startWallClockTimeMs, durationMs, mask0, null)
    }
  }

  /**
   * Null is rejected rather than written as JSON null; callers needing nullable values must wrap
   * this adapter in nullSafe.
   */
  public override fun toJson(writer: JsonWriter, `value`: Record?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("file")
    fileAdapter.toJson(writer, `value`.file)
    writer.name("status")
    statusAdapter.toJson(writer, `value`.status)
    writer.name("startPresentationTimeUs")
    longAdapter.toJson(writer, `value`.startPresentationTimeUs)
    writer.name("startWallClockTimeMs")
    longAdapter.toJson(writer, `value`.startWallClockTimeMs)
    writer.name("durationMs")
    longAdapter.toJson(writer, `value`.durationMs)
    writer.endObject()
  }
}
