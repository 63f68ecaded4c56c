/*
 * Converts a User to and from a JSON object with a required, non-null name and an optional,
 * nullable profile_icon. fromJson reads name into userName and profile_icon into profileIcon,
 * skips other keys, and throws JsonDataException only for a null or missing name. An absent
 * profile_icon simply reaches the constructor as null, with no default mask or reflection. toJson
 * writes both keys, reading the icon through get_profileIcon.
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

public final class UserJsonAdapter extends JsonAdapter<User> {
   private final Options options;
   /**
    * stringAdapter is used where null is an error (name), and nullableStringAdapter where null is
    * allowed (profile_icon).
    */
   private final JsonAdapter<String> stringAdapter;
   private final JsonAdapter<String> nullableStringAdapter;

   public UserJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      // The JSON key "name" maps to userName and "profile_icon" maps to the profile icon, at
      // indices 0 and 1.
      Options names = Options.of("name", "profile_icon");
      Intrinsics.checkNotNullExpressionValue(names, "of(...)");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(String.class, Collections.emptySet(), "userName");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.stringAdapter = adapter;
      adapter = moshi.adapter(String.class, Collections.emptySet(), "_profileIcon");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.nullableStringAdapter = adapter;
   }

   @Override
   public String toString() {
      // 26 is the exact length of "GeneratedJsonAdapter(User)": 20 + 1 + 4 + 1.
      StringBuilder builder = new StringBuilder(26);
      builder.append("GeneratedJsonAdapter");
      builder.append('(');
      builder.append("User");
      builder.append(')');
      return builder.toString();
   }

   @Override
   public User fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      String userName = null;
      String profileIcon = null;

      while(reader.hasNext()) {
         int index = reader.selectName(this.options);
         if (index != -1) {
            if (index != 0) {
               if (index == 1) {
                  // No null check here: both an explicit null and a missing profile_icon leave
                  // profileIcon null.
                  profileIcon = this.nullableStringAdapter.fromJson(reader);
               }
            } else {
               // A repeated name key overwrites the earlier value, but a null value throws at
               // once.
               userName = this.stringAdapter.fromJson(reader);
               if (userName == null) {
                  JsonDataException error = Util.unexpectedNull("userName", "name", reader);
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
      // An object holding only profile_icon, for example, fails here because name was never seen.
      if (userName == null) {
         missing = Util.missingProperty("userName", "name", reader);
         Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
         throw missing;
      } else {
         // profileIcon may still be null here and is passed on as is.
         return new User(userName, profileIcon);
      }
   }

   @Override
   public void toJson(JsonWriter writer, User user) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      // A null User throws instead of being written as JSON null.
      if (user != null) {
         writer.beginObject();
         writer.name("name");
         this.stringAdapter.toJson(writer, user.getUserName());
         writer.name("profile_icon");
         // A null icon is written through the nullable adapter, so the profile_icon key is always
         // present in the output.
         this.nullableStringAdapter.toJson(writer, user.get_profileIcon());
         writer.endObject();
      } else {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      }
   }
}
