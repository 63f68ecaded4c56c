/*
 * Holds a single non-null message string, marked with @JsonClass(generateAdapter = true) to map it
 * to JSON.
 */
package com.zenvevex.api.entity;

import kotlin.jvm.internal.Intrinsics;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;


@JsonClass(
   generateAdapter = true
)
public final class ResultMessage {
   private final String message;

   public ResultMessage(@Json(name = "message") String message) {
      // A null message is rejected with an exception before it is stored.
      Intrinsics.checkNotNullParameter(message, "message");
      this.message = message;
   }

   public final String getMessage() {
      return this.message;
   }
}
