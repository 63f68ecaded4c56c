/*
 * Converts AppConfigResponse to and from a JSON object, using field adapters taken from the shared
 * Moshi instance. fromJson matches keys and skips unknown ones. It records in a bitmask whether
 * generated_at appeared. It then builds the object through the primary constructor, or through a
 * cached default-argument constructor when generated_at was absent. toJson writes the three keys
 * in a fixed order.
 */
package com.zenvevex.api.entity.appconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AppConfigResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppConfigResponse>() {
    /**
     * selectName returns a position in this list, so the branch numbers in fromJson follow this
     * order.
     */
    private val options = JsonReader.Options.of("schema_version",
        "generated_at",
        "installer")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "schemaVersion")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "generatedAt")

    private val installerSectionAdapter: JsonAdapter<InstallerSection> =
        moshi.adapter(InstallerSection::class.java, emptySet(), "installer")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AppConfigResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AppConfigResponse {
        var schemaVersion: Int? = null
        var generatedAt: String? = null
        var installer: InstallerSection? = null
        // All bits start set; clearing bit 1 records that generated_at was read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here; an absent key fails after the loop as a
                // missing property.
                0 -> schemaVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("schemaVersion",
                    "schema_version", reader)
                1 -> {
                    generatedAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> installer = installerSectionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("installer",
                    "installer", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when generated_at is present, -1 and 0xfffffffd gives 0xfffffffd, so the
        // primary constructor runs; when it is absent, mask0 stays -1.
        if (mask0 == 0xfffffffd.toInt()) {
            return AppConfigResponse(
                schemaVersion = schemaVersion ?: throw Util.missingProperty("schemaVersion",
                    "schema_version", reader),
                generatedAt = generatedAt,
                installer = installer ?: throw Util.missingProperty("installer", "installer", reader)
            )
        } else {
            // Kotlin's default-argument constructor takes the fields, the mask and a marker; its
            // set bits select defaults, here for generatedAt.
            val localConstructor = this.constructorRef ?:
                    AppConfigResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        String::class.java, InstallerSection::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                schemaVersion ?: throw Util.missingProperty("schemaVersion", "schema_version", reader),
                generatedAt,
                installer ?: throw Util.missingProperty("installer", "installer", reader),
                mask0,
                null
            )
        }
    }
    override fun toJson(writer: JsonWriter, value: AppConfigResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("schema_version")
        intAdapter.toJson(writer, value.schemaVersion)
        writer.name("generated_at")
        nullableStringAdapter.toJson(writer, value.generatedAt)
        writer.name("installer")
        installerSectionAdapter.toJson(writer, value.installer)
        writer.endObject()
    }

    /**
     * Volatile so a constructor cached by one thread is seen by others; racing first calls just
     * repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AppConfigResponse>? = null
}
