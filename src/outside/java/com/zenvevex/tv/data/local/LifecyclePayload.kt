/*
 * JSON payload for a lifecycle event. revisionFrom is optional and defaults to null.
 */
package com.zenvevex.tv.data.local

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LifecyclePayload(
    val lifecycleType: String,
    val revision: Int,
    val revisionFrom: Int? = null
)
