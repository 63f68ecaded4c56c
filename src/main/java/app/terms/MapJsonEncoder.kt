package app.terms

import api.json.MoshiFactory

/** Reads and writes the app's entities (and plain maps) as JSON text with the app's one Moshi. */
object MapJsonEncoder {
    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T? = MoshiFactory.INSTANCE.moshi.adapter(type).fromJson(json)

    @JvmStatic
    fun <T> decode(json: String, type: Class<T>): T? = fromJson(json, type)

    inline fun <reified T> decode(json: String): T? = fromJson(json, T::class.java)

    @JvmStatic
    fun toJson(value: Any): String {
        val type: Class<*> = if (value is Map<*, *>) Map::class.java else value.javaClass
        @Suppress("UNCHECKED_CAST")
        return MoshiFactory.INSTANCE.moshi.adapter(type as Class<Any>).toJson(value)
    }

    @JvmStatic
    fun encode(value: Any): String = toJson(value)
}
