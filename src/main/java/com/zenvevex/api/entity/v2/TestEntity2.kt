/*
 * Declares a Moshi-parsed data class whose nine properties each carry SetDefaultIfNull; string,
 * numeric and date arguments are written as JSON literals, quotes included, while some properties
 * take no argument.
 */
package com.zenvevex.api.entity.v2

import com.zenvevex.api.moshi.SetDefaultIfNull
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi codegen builds the adapter at compile time, and JSON keys follow the Json names, so
 * property data reads key customAdapter; 2147483648 is Int.MAX_VALUE plus one, hence a Long.
 */
@JsonClass(generateAdapter = true)
data class TestEntity2 constructor(
    @Json(name = "stringWithDefault")
    @SetDefaultIfNull("\"default\"")
    val stringWithDefault: String,

    @Json(name = "intWithDefault")
    @SetDefaultIfNull("123")
    val intWithDefault: Int,

    @Json(name = "longWithDefault")
    @SetDefaultIfNull("2147483648")
    val longWithDefault: Long,

    @Json(name = "stringWithDefaultOfUnset")
    @SetDefaultIfNull
    val stringWithDefaultOfUnset: String,

    @Json(name = "doubleWithDefaultOfUnset")
    @SetDefaultIfNull
    val doubleWithDefaultOfUnset: Double,

    @Json(name = "booleanWithDefaultOfUnset")
    @SetDefaultIfNull
    val booleanWithDefaultOfUnset: Boolean,

    @Json(name = "stringWithDefaultOfUnset2")
    @SetDefaultIfNull
    val stringWithDefaultOfUnset2: String = "missing",

    @Json(name = "listWithDefaultOfUnset")
    @SetDefaultIfNull
    val listWithDefaultOfUnset: List<Byte>,

    @Json(name = "customAdapter")
    @SetDefaultIfNull("\"2023-01-01T00:00:00+0900\"")
    val data: Date
)
