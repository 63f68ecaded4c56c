/*
 * Converts a MutedUser to and from a JSON object with optional, nullable display_name and
 * profile_icon_url strings. fromJson clears one mask bit for each key it sees. When both keys
 * appear, it calls the two-argument constructor directly. Otherwise it passes the mask to a
 * reflectively found, cached constructor that supplies defaults for the absent fields. toJson
 * always writes both keys, possibly with null values.
 */
package com.zenvevex.api.entity;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonReader.Options;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;


import java.io.IOException;
import java.lang.reflect.Constructor;

public final class MutedUserJsonAdapter extends JsonAdapter<MutedUser> {
   private final Options options;
   /**
    * A single nullable String adapter reads and writes both fields, and its results are never
    * null-checked.
    */
   private final JsonAdapter<String> nullableStringAdapter;
   /**
    * Cached on the first read that lacks either key; volatile publishes the cached value to other
    * threads.
    */
   private volatile Constructor<MutedUser> constructorRef;

   public MutedUserJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      Options names = Options.of("display_name", "profile_icon_url");
      Intrinsics.checkNotNullExpressionValue(names, "of(...)");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(String.class, Collections.emptySet(), "displayName");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.nullableStringAdapter = adapter;
   }

   @Override
   public String toString() {
      // 31 is the exact length of "GeneratedJsonAdapter(MutedUser)": 20 + 1 + 9 + 1.
      StringBuilder builder = new StringBuilder(31);
      builder.append("GeneratedJsonAdapter");
      builder.append('(');
      builder.append("MutedUser");
      builder.append(')');
      return builder.toString();
   }

   @Override
   public MutedUser fromJson(JsonReader reader) throws IOException {
      try {
         Intrinsics.checkNotNullParameter(reader, "reader");
         reader.beginObject();
         String profileIconUrl = null;
         String displayName = null;
         // A set bit means the field was absent and its default applies.
         int mask = -1;

         while(reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
               if (index != 0) {
                  if (index == 1) {
                     profileIconUrl = this.nullableStringAdapter.fromJson(reader);
                     // -3 is ~2, so this clears bit 1 (profile_icon_url). A JSON null still counts
                     // as present and keeps the null.
                     mask &= -3;
                  }
               } else {
                  displayName = this.nullableStringAdapter.fromJson(reader);
                  // -2 is ~1, so this clears bit 0 (display_name).
                  mask &= -2;
               }
            } else {
               reader.skipName();
               reader.skipValue();
            }
         }

         reader.endObject();
         // -4 means both low bits are cleared, so both keys appeared. For example, an object with
         // only display_name leaves -1 & -2 = -2 and falls through to the reflective path.
         if (mask == -4) {
            return new MutedUser(displayName, profileIconUrl);
         }

         Constructor<MutedUser> constructor = this.constructorRef;
         if (constructor == null) {
            // The signature is the two field types, then the int mask, then the marker type; a
            // mismatch throws NoSuchMethodException, which the catch below rethrows as is.
            constructor = MutedUser.class.getDeclaredConstructor(String.class, String.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
            this.constructorRef = constructor;
            Intrinsics.checkNotNullExpressionValue(constructor, "also(...)");
         }

         // Fields whose mask bit is still set are passed as null and replaced by the constructor's
         // defaults. The trailing null fills the marker slot.
         Object instance = constructor.newInstance(displayName, profileIconUrl, mask, null);
         Intrinsics.checkNotNullExpressionValue(instance, "newInstance(...)");
         return (MutedUser)instance;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void toJson(JsonWriter writer, MutedUser user) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (user != null) {
         writer.beginObject();
         writer.name("display_name");
         this.nullableStringAdapter.toJson(writer, user.getDisplayName());
         writer.name("profile_icon_url");
         this.nullableStringAdapter.toJson(writer, user.getProfileIconUrl());
         writer.endObject();
      } else {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      }
   }

   // Throws any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
