/*
 * Converts a MutedDevice to and from a JSON object with serial_name, created_at and updated_at,
 * all three required and non-null. fromJson maps each key's selectName index to a local variable,
 * skips unknown keys, and throws JsonDataException on an explicit null or, after the object ends,
 * on the first missing key, checked in the order serial_name, created_at, updated_at. toJson
 * writes the same three keys in that order and refuses a null device.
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
import java.util.Date;

public final class MutedDeviceJsonAdapter extends JsonAdapter<MutedDevice> {
   private final Options options;
   private final JsonAdapter<String> stringAdapter;
   private final JsonAdapter<Date> dateAdapter;

   public MutedDeviceJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      // The indices 0, 1 and 2 assigned here are what the nested index tests in fromJson compare
      // against.
      Options names = Options.of("serial_name", "created_at", "updated_at");
      Intrinsics.checkNotNullExpressionValue(names, "of(...)");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(String.class, Collections.emptySet(), "serialName");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.stringAdapter = adapter;
      // created_at and updated_at share this single Date adapter.
      adapter = moshi.adapter(Date.class, Collections.emptySet(), "createAt");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.dateAdapter = adapter;
   }

   @Override
   public String toString() {
      // 33 is the exact length of "GeneratedJsonAdapter(MutedDevice)": 20 + 1 + 11 + 1.
      StringBuilder builder = new StringBuilder(33);
      builder.append("GeneratedJsonAdapter");
      builder.append('(');
      builder.append("MutedDevice");
      builder.append(')');
      return builder.toString();
   }

   @Override
   public MutedDevice fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      String serialName = null;
      Date updatedAt = null;
      Date createAt = null;

      while(reader.hasNext()) {
         int index = reader.selectName(this.options);
         // The nested tests read as follows: -1 means an unknown key, 0 means serial_name, 1 means
         // created_at and 2 means updated_at. A repeated key overwrites its earlier value.
         if (index != -1) {
            if (index != 0) {
               if (index != 1) {
                  if (index == 2) {
                     updatedAt = this.dateAdapter.fromJson(reader);
                     if (updatedAt == null) {
                        JsonDataException error = Util.unexpectedNull("updatedAt", "updated_at", reader);
                        Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                        throw error;
                     }
                  }
               } else {
                  createAt = this.dateAdapter.fromJson(reader);
                  if (createAt == null) {
                     JsonDataException error = Util.unexpectedNull("createAt", "created_at", reader);
                     Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                     throw error;
                  }
               }
            } else {
               serialName = this.stringAdapter.fromJson(reader);
               if (serialName == null) {
                  JsonDataException error = Util.unexpectedNull("serialName", "serial_name", reader);
                  Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                  throw error;
               }
            }
         } else {
            // The unmatched key and its whole value are consumed so the next hasNext sees the
            // following key.
            reader.skipName();
            reader.skipValue();
         }
      }

      reader.endObject();
      JsonDataException missing;
      // Only one missing property is reported. For example, an object lacking both serial_name and
      // updated_at fails naming serial_name.
      if (serialName == null) {
         missing = Util.missingProperty("serialName", "serial_name", reader);
         Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
         throw missing;
      } else if (createAt == null) {
         missing = Util.missingProperty("createAt", "created_at", reader);
         Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
         throw missing;
      } else if (updatedAt == null) {
         missing = Util.missingProperty("updatedAt", "updated_at", reader);
         Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
         throw missing;
      } else {
         // All three values are non-null here, so no defaults or reflection are needed, unlike in
         // MutedCommentJsonAdapter.
         return new MutedDevice(serialName, createAt, updatedAt);
      }
   }

   @Override
   public void toJson(JsonWriter writer, MutedDevice device) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      // A null device throws instead of producing JSON null.
      if (device != null) {
         writer.beginObject();
         writer.name("serial_name");
         this.stringAdapter.toJson(writer, device.getSerialName());
         writer.name("created_at");
         this.dateAdapter.toJson(writer, device.getCreateAt());
         writer.name("updated_at");
         this.dateAdapter.toJson(writer, device.getUpdatedAt());
         writer.endObject();
      } else {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      }
   }
}
