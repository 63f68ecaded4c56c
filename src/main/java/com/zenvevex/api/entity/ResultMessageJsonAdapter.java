/*
 * Converts a ResultMessage to and from a JSON object whose single key, message, must be present
 * and non-null. fromJson keeps the last value read for message, skips all other keys, and throws
 * JsonDataException for an explicit null or a missing key. toJson writes the object with that one
 * key and refuses a null value.
 */
package com.zenvevex.api.entity;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonReader.Options;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;


import java.io.IOException;

public final class ResultMessageJsonAdapter extends JsonAdapter<ResultMessage> {
   private final Options options;
   private final JsonAdapter<String> stringAdapter;

   public ResultMessageJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      // Index 0 is the only match; every other key makes selectName return -1.
      Options names = Options.of("message");
      Intrinsics.checkNotNullExpressionValue(names, "of(...)");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(String.class, Collections.emptySet(), "message");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.stringAdapter = adapter;
   }

   @Override
   public String toString() {
      // 35 is the exact length of "GeneratedJsonAdapter(ResultMessage)": 20 + 1 + 13 + 1.
      StringBuilder builder = new StringBuilder(35);
      builder.append("GeneratedJsonAdapter");
      builder.append('(');
      builder.append("ResultMessage");
      builder.append(')');
      return builder.toString();
   }

   @Override
   public ResultMessage fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      String message = null;

      while(reader.hasNext()) {
         int index = reader.selectName(this.options);
         if (index != -1) {
            if (index == 0) {
               message = this.stringAdapter.fromJson(reader);
               // Throwing as soon as a null is read names the bad key and the reader's path,
               // rather than reporting it later as missing.
               if (message == null) {
                  JsonDataException error = Util.unexpectedNull("message", "message", reader);
                  Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                  throw error;
               }
            }
         } else {
            reader.skipName();
            reader.skipValue();
         }
      }

      reader.endObject();
      JsonDataException missing;
      // Covers an object with no message key at all; for example, {} fails here.
      if (message == null) {
         missing = Util.missingProperty("message", "message", reader);
         Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
         throw missing;
      } else {
         return new ResultMessage(message);
      }
   }

   @Override
   public void toJson(JsonWriter writer, ResultMessage message) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      // A null ResultMessage throws NullPointerException; wrap the adapter with nullSafe() to
      // allow JSON null.
      if (message != null) {
         writer.beginObject();
         writer.name("message");
         this.stringAdapter.toJson(writer, message.getMessage());
         writer.endObject();
      } else {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      }
   }
}
