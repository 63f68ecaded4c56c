/*
 * Converts AppMetadata to and from a JSON object with three optional string keys: "recipient",
 * "login_user" and "title". fromJson records in a bit mask which keys appeared. When one is
 * absent, it builds the object through a reflective constructor that takes that mask, so the
 * class's own defaults fill the absent keys instead of null. The looked-up constructor is cached
 * in a volatile field shared by all calls. toJson writes all three keys every time.
 */
package com.zenvevex.api.entity;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;


import java.io.IOException;
import java.lang.reflect.Constructor;

public final class AppMetadataJsonAdapter extends JsonAdapter<AppMetadata> {
   private final JsonReader.Options options;

   private final JsonAdapter<String> nullableStringAdapter;

   /**
    * Filled on first need. Two threads may both look it up and each stores an equal constructor;
    * volatile makes the stored reference visible to other threads.
    */
   private volatile Constructor<AppMetadata> constructorRef;

   public AppMetadataJsonAdapter(Moshi moshi) {
      super();
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      JsonReader.Options options = JsonReader.Options.of("recipient", "login_user", "title");
      Intrinsics.checkNotNullExpressionValue(options, "of(...)");
      this.options = options;
      JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, Collections.emptySet(), "recipient");
      Intrinsics.checkNotNullExpressionValue(nullableStringAdapter, "adapter(...)");
      this.nullableStringAdapter = nullableStringAdapter;
   }

   @Override
   public String toString() {
      return new StringBuilder(33).append("GeneratedJsonAdapter(").append("AppMetadata").append(')').toString();
   }

   @Override
   public AppMetadata fromJson(JsonReader reader) throws IOException {
      try {
         Intrinsics.checkNotNullParameter(reader, "reader");
         reader.beginObject();
         // Starts with all bits set. Bit 0 is cleared when recipient is read, bit 1 for login_user
         // and bit 2 for title, so a bit still set marks a key that never appeared.
         int mask = -1;
         String recipient = null;
         String loginUser = null;
         String title = null;

         while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
               if (index != 0) {
                  if (index != 1) {
                     if (index == 2) {
                        // No null check here: an explicit JSON null is kept as null and still
                        // clears the bit, unlike an absent key, which gets the default.
                        title = this.nullableStringAdapter.fromJson(reader);
                        mask &= -5;
                     }
                  } else {
                     loginUser = this.nullableStringAdapter.fromJson(reader);
                     mask &= -3;
                  }
               } else {
                  recipient = this.nullableStringAdapter.fromJson(reader);
                  mask &= -2;
               }
            } else {
               reader.skipName();
               reader.skipValue();
            }
         }

         reader.endObject();
         // -8 is -1 with the low three bits cleared, meaning all three keys were present, so the
         // plain constructor can take the values as read.
         if (mask == -8) {
            return new AppMetadata(recipient, loginUser, title);
         } else {
            // Example: {"title":"x"} leaves the mask at -5 with bits 0 and 1 still set. Kotlin's
            // defaults constructor then uses the declared defaults for recipient and loginUser,
            // and "x" for title.
            Constructor<AppMetadata> constructor = this.constructorRef;
            if (constructor == null) {
               constructor = AppMetadata.class
                  .getDeclaredConstructor(String.class, String.class, String.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
               this.constructorRef = constructor;
               Intrinsics.checkNotNullExpressionValue(constructor, "also(...)");
            }

            // The trailing null fills the marker parameter. The boxed mask is unboxed into the int
            // parameter.
            Object instance = constructor.newInstance(recipient, loginUser, title, mask, null);
            Intrinsics.checkNotNullExpressionValue(instance, "newInstance(...)");
            return (AppMetadata) instance;
         }
      } catch (Throwable thrown) {
         // Reflection exceptions and JsonDataException pass through unchanged rather than wrapped.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void toJson(JsonWriter writer, AppMetadata value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         writer.beginObject();
         writer.name("recipient");
         this.nullableStringAdapter.toJson(writer, value_.getRecipient());
         writer.name("login_user");
         this.nullableStringAdapter.toJson(writer, value_.getLoginUser());
         writer.name("title");
         this.nullableStringAdapter.toJson(writer, value_.getTitle());
         writer.endObject();
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
