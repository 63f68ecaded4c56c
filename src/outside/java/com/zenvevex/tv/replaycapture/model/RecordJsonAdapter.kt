/*
 * Converts Record to and from a JSON object with keys file, status, startPresentationTimeUs,
 * startWallClockTimeMs and durationMs, using a Moshi adapter for each field type. fromJson records
 * in a bitmask which fields that have defaults actually appeared. When all of them appeared it
 * calls the normal constructor; otherwise it calls Kotlin's synthetic defaults constructor by
 * reflection, so absent fields get their declared defaults. toJson writes all five keys, so its
 * output reads back through the direct path.
 */
package com.zenvevex.tv.replaycapture.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.io.File
import java.lang.reflect.Constructor

class RecordJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Record>() {
  /**
   * selectName returns the index in this list, so the order must match the when branches: 0 file,
   * 1 status, 2 to 4 the Long fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("file", "status",
      "startPresentationTimeUs", "startWallClockTimeMs", "durationMs")

  private val fileAdapter: JsonAdapter<File> = moshi.adapter(File::class.java, emptySet(), "file")

  private val statusAdapter: JsonAdapter<RecordStatus> = moshi.adapter(RecordStatus::class.java,
      emptySet(), "status")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "startPresentationTimeUs")

  @Volatile
  private var constructorRef: Constructor<Record>? = null

  override fun fromJson(reader: JsonReader): Record {
    var file: File? = null
    var status: RecordStatus? = null
    // If a field's mask bit is still set, the defaults constructor ignores this 0 and uses the
    // declared -1.
    var startPresentationTimeUs: Long = 0L
    var startWallClockTimeMs: Long = 0L
    var durationMs: Long = 0L
    // A set bit n means constructor parameter n takes its default. Starting at -1 marks every
    // parameter as defaulted, and each field that is read clears its own bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // file has no default and no mask bit: a JSON null throws here, and a missing key throws
        // missingProperty after the loop.
        0 -> file = fileAdapter.fromJson(reader) ?: throw Util.unexpectedNull("file_", "file",
            reader)
        1 -> {
          status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          startPresentationTimeUs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startPresentationTimeUs", "startPresentationTimeUs", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          startWallClockTimeMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startWallClockTimeMs", "startWallClockTimeMs", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          durationMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationMs",
              "durationMs", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared. Example: JSON holding only file and durationMs
    // leaves 0xffffffef, so the else branch gives status NotStarted and both start times -1.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Record(
          file = file ?: throw Util.missingProperty("file_", "file", reader),
          status = status as RecordStatus,
          startPresentationTimeUs = startPresentationTimeUs,
          startWallClockTimeMs = startWallClockTimeMs,
          durationMs = durationMs
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<Record> = this.constructorRef ?:
          Record::class.java.getDeclaredConstructor(File::class.java, RecordStatus::class.java,
          Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also
          { this.constructorRef = it }
      // The arguments are the five values, then the mask, then a null marker; status may be null
      // here because bit 1 makes its default replace it.
      return localConstructor.newInstance(
          file ?: throw Util.missingProperty("file_", "file", reader),
          status,
          startPresentationTimeUs,
          startWallClockTimeMs,
          durationMs,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Record?) {
    if (value == null) {
      // A null Record is rejected instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("file")
    fileAdapter.toJson(writer, value.file)
    writer.name("status")
    statusAdapter.toJson(writer, value.status)
    writer.name("startPresentationTimeUs")
    longAdapter.toJson(writer, value.startPresentationTimeUs)
    writer.name("startWallClockTimeMs")
    longAdapter.toJson(writer, value.startWallClockTimeMs)
    writer.name("durationMs")
    longAdapter.toJson(writer, value.durationMs)
    writer.endObject()
  }

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Record").append(')') }
}
