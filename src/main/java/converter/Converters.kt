/*
 * Pairs each value type with a string form and turns any such pairing into a Moshi adapter, so the
 * value sits in JSON as a plain string.
 */
package converter

import com.zenvevex.api.entity.RemoteFeatureFlag
import com.zenvevex.api.entity.v1.SdkFeature
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** Turns a value to and from the JSON string that stands for it. */
interface Converter<T : Any> {
    fun decode(value: String): T
    fun encode(value: T): String
}

object Converters {
    /** A null-safe Moshi adapter that reads and writes the value as the converter's string. */
    @JvmStatic
    fun <T : Any> adapterOf(converter: Converter<T>): JsonAdapter<T> = object : JsonAdapter<T>() {
        // Reads the token as a string and decodes it; a decode failure propagates out of fromJson.
        override fun fromJson(reader: JsonReader): T = converter.decode(reader.nextString())
        override fun toJson(writer: JsonWriter, value: T?) {
            // nullSafe below writes JSON null and skips this for a null value, so value is never
            // null here.
            writer.value(converter.encode(value!!))
        }
    }.nullSafe()
}

object UuidConverter : Converter<UUID> {
    override fun decode(value: String): UUID = UUID.fromString(value)
    override fun encode(value: UUID): String = value.toString()
}

/** ISO-8601 with a numeric zone, e.g. 2023-01-01T00:00:00+0900. */
object DateConverter : Converter<Date> {
    /**
     * A new formatter on each call, as SimpleDateFormat keeps parse state and must not be shared
     * across threads; Locale.US keeps the digits ASCII.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
    override fun decode(value: String): Date = format().parse(value)!!
    /**
     * Formats in the device's default zone, so one instant reads 2023-01-01T00:00:00+0900 in one
     * zone and 2022-12-31T15:00:00+0000 in another.
     */
    override fun encode(value: Date): String = format().format(value)
}

object RemoteFeatureFlagConverter : Converter<RemoteFeatureFlag> {
    override fun decode(value: String): RemoteFeatureFlag = RemoteFeatureFlag.from(value)
    override fun encode(value: RemoteFeatureFlag): String = value.value
}

object SdkFeatureConverter : Converter<SdkFeature> {
    override fun decode(value: String): SdkFeature = SdkFeature.from(value)
    override fun encode(value: SdkFeature): String = value.value
}
