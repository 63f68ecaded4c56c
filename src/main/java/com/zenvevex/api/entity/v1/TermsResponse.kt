/*
 * Holds a terms-of-service reply whose text and timestamps are present only when is_updated is
 * true, and exposes them through checked getters.
 */
package com.zenvevex.api.entity.v1

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class TermsResponse(
    @Json(name = "terms") val _content: String? = null,
    @Json(name = "is_updated") val hasUpdate: Boolean,
    @Json(name = "terms_released_at") val _termsReleasedAt: Long? = null,
    @Json(name = "terms_effective_since_at") val _termsEffectiveSinceAt: Long? = null,
) {
    /**
     * Each getter first checks hasUpdate, throwing IllegalStateException when it is false, then
     * throws IllegalArgumentException if the raw field is null, so callers must test hasUpdate
     * before reading.
     */
    @Json(ignore = true)
    val content: String
        get() {
            check(hasUpdate)
            return requireNotNull(_content)
        }

    @Json(ignore = true)
    val releasedAt: Long
        get() {
            check(hasUpdate)
            return requireNotNull(_termsReleasedAt)
        }

    @Json(ignore = true)
    val effectiveSinceAt: Long
        get() {
            check(hasUpdate)
            return requireNotNull(_termsEffectiveSinceAt)
        }
}
