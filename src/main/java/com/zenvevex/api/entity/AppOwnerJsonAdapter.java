/*
 * Converts AppOwner to and from a JSON object whose only used key is "name", holding a non-null
 * string. fromJson skips every other key and throws JsonDataException when "name" is null or
 * absent. toJson writes exactly that one key.
 */
package com.zenvevex.api.entity;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;


import java.io.IOException;

public final class AppOwnerJsonAdapter extends JsonAdapter<AppOwner> {
   private final JsonReader.Options options;

   private final JsonAdapter<String> stringAdapter;

   public AppOwnerJsonAdapter(Moshi moshi) {
      super();
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      // With a single name, selectName returns 0 for "name" and -1 for any other key.
      JsonReader.Options options = JsonReader.Options.of("name");
      Intrinsics.checkNotNullExpressionValue(options, "of(...)");
      this.options = options;
      JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "name");
      Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
      this.stringAdapter = stringAdapter;
   }

   @Override
   public String toString() {
      return new StringBuilder(30).append("GeneratedJsonAdapter(").append("AppOwner").append(')').toString();
   }

   @Override
   public AppOwner fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      String name = null;

      while (reader.hasNext()) {
         switch(reader.selectName(this.options)) {
         // Skipping both the name and the value keeps the reader positioned on the next key.
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         // As the last case it needs no break. A repeated "name" key overwrites the earlier value.
         case 0:
            name = this.stringAdapter.fromJson(reader);
            // An explicit null is reported here as an unexpected null, not later as a missing key.
            if (name == null) {
               JsonDataException exception = Util.unexpectedNull("name", "name", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
         }
      }

      reader.endObject();
      // name is still null here only if the key never appeared, for example in an empty object {}.
      if (name == null) {
         JsonDataException exception = Util.missingProperty("name", "name", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      } else {
         return new AppOwner(name);
      }
   }

   @Override
   public void toJson(JsonWriter writer, AppOwner value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      // A null instance is rejected instead of written as JSON null.
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         writer.beginObject();
         writer.name("name");
         this.stringAdapter.toJson(writer, value_.getName());
         writer.endObject();
      }
   }
}
