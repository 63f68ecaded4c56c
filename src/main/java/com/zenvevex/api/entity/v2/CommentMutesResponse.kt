/*
 * Response body, parsed by a Moshi-generated adapter, that carries the list of muted comments
 * under comment_mutes.
 */
package com.zenvevex.api.entity.v2

import com.zenvevex.api.entity.MutedComment
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentMutesResponse(
    @Json(name = "comment_mutes") val commentMutes: List<MutedComment>,
)
