/*
 * Four recording states, marked for Moshi JSON without a generated adapter.
 */
package com.zenvevex.replaycapture.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class RecordStatus {
    NotStarted, Running, WaitingForClose, Closed;
}
