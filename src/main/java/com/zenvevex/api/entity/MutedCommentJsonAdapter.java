/*
 * Converts a MutedComment to and from a five-key JSON object, delegating each value to an adapter
 * that the constructor obtains from the given Moshi instance. fromJson reads keys in any order,
 * skipping unknown ones. It rejects a null or missing id, muted_device, created_at or updated_at,
 * and uses a bit mask to record whether muted_device_user appeared. If that key appeared, it calls
 * the plain constructor. Otherwise it calls, by reflection, a constructor that takes the mask and
 * fills in a default, and caches that constructor in a volatile field. toJson writes all five keys
 * in a fixed order and refuses a null comment.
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
import java.lang.reflect.Constructor;
import java.util.Date;

public final class MutedCommentJsonAdapter extends JsonAdapter<MutedComment> {
   /**
    * The order of names here sets the indices that selectName returns (id 0 up to updated_at 4),
    * and the switch in fromJson depends on that order, so the two must change together.
    */
   private final Options options;
   private final JsonAdapter<Integer> intAdapter;
   private final JsonAdapter<MutedDevice> mutedDeviceAdapter;
   /**
    * Unlike the other delegates, this adapter's result is stored without a null check, so an
    * explicit JSON null for muted_device_user is accepted.
    */
   private final JsonAdapter<MutedUser> nullableMutedUserAdapter;
   /**
    * One Date adapter serves both created_at and updated_at.
    */
   private final JsonAdapter<Date> dateAdapter;
   /**
    * Filled lazily on the first read that lacks muted_device_user; volatile makes the cached
    * constructor visible to other threads. Two threads racing here both look it up and store it,
    * which is harmless.
    */
   private volatile Constructor<MutedComment> constructorRef;

   public MutedCommentJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      Options names = Options.of("id", "muted_device", "muted_device_user", "created_at", "updated_at");
      Intrinsics.checkNotNullExpressionValue(names, "of(...)");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(Integer.TYPE, Collections.emptySet(), "id");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.intAdapter = adapter;
      adapter = moshi.adapter(MutedDevice.class, Collections.emptySet(), "mutedDevice");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.mutedDeviceAdapter = adapter;
      adapter = moshi.adapter(MutedUser.class, Collections.emptySet(), "mutedDeviceUser");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.nullableMutedUserAdapter = adapter;
      adapter = moshi.adapter(Date.class, Collections.emptySet(), "createAt");
      Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
      this.dateAdapter = adapter;
   }

   @Override
   public String toString() {
      // The capacity 34 is the exact length of the result: 20 for "GeneratedJsonAdapter", 2 for
      // the parentheses and 12 for "MutedComment".
      StringBuilder builder = new StringBuilder(34);
      builder.append("GeneratedJsonAdapter");
      builder.append('(');
      builder.append("MutedComment");
      builder.append(')');
      return builder.toString();
   }

   @Override
   public MutedComment fromJson(JsonReader reader) throws IOException {
      // Every failure below, including the reflective lookup and newInstance, is caught and
      // rethrown unchanged, so reflection exceptions reach the caller without being declared or
      // wrapped.
      try {
         Intrinsics.checkNotNullParameter(reader, "reader");
         reader.beginObject();
         Date createAt = null;
         Date updatedAt = null;
         MutedUser mutedDeviceUser = null;
         // A set bit means the optional field was absent and its default applies.
         int mask = -1;
         Integer id = null;
         MutedDevice mutedDevice = null;

         while(reader.hasNext()) {
            // A key that appears twice is read twice, and the later value overwrites the earlier
            // one.
            switch(reader.selectName(this.options)) {
            // No name matched: skipName drops the unmatched key and skipValue drops its whole
            // value, including nested objects, so the loop stays aligned with the stream.
            case -1:
               reader.skipName();
               reader.skipValue();
               break;
            case 0:
               id = this.intAdapter.fromJson(reader);
               if (id == null) {
                  JsonDataException error = Util.unexpectedNull("id", "id", reader);
                  Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                  throw error;
               }
               break;
            case 1:
               mutedDevice = this.mutedDeviceAdapter.fromJson(reader);
               if (mutedDevice == null) {
                  JsonDataException error = Util.unexpectedNull("mutedDevice", "muted_device", reader);
                  Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                  throw error;
               }
               break;
            case 2:
               mutedDeviceUser = this.nullableMutedUserAdapter.fromJson(reader);
               // -5 is ~4, so this clears bit 2, the slot for the third constructor parameter. An
               // explicit null still clears the bit, so the null is kept rather than replaced by
               // the default.
               mask &= -5;
               break;
            case 3:
               createAt = this.dateAdapter.fromJson(reader);
               if (createAt == null) {
                  JsonDataException error = Util.unexpectedNull("createAt", "created_at", reader);
                  Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                  throw error;
               }
               break;
            case 4:
               updatedAt = this.dateAdapter.fromJson(reader);
               if (updatedAt == null) {
                  JsonDataException error = Util.unexpectedNull("updatedAt", "updated_at", reader);
                  Intrinsics.checkNotNullExpressionValue(error, "unexpectedNull(...)");
                  throw error;
               }
            }
         }

         reader.endObject();
         JsonDataException missing;
         // Only bit 2 is ever cleared, so the mask is either -1 (key absent) or -5 (key present).
         // For example, an object with all five keys gives -1 & -5 = -5 and takes this direct
         // path.
         if (mask == -5) {
            if (id == null) {
               missing = Util.missingProperty("id", "id", reader);
               Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
               throw missing;
            }

            // Unboxing is safe here because the null check just above has already thrown for a
            // missing id.
            int idValue = id;
            if (mutedDevice == null) {
               missing = Util.missingProperty("mutedDevice", "muted_device", reader);
               Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
               throw missing;
            }

            if (createAt == null) {
               missing = Util.missingProperty("createAt", "created_at", reader);
               Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
               throw missing;
            }

            if (updatedAt == null) {
               missing = Util.missingProperty("updatedAt", "updated_at", reader);
               Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
               throw missing;
            }

            return new MutedComment(idValue, mutedDevice, mutedDeviceUser, createAt, updatedAt);
         }

         // Reached only when muted_device_user was absent, with the mask still at -1, so bit 2
         // tells the constructor to use its default for that field.
         Constructor<MutedComment> constructor = this.constructorRef;
         if (constructor == null) {
            // The five field types are followed by the int mask and the marker type. The lookup
            // fails with NoSuchMethodException if MutedComment declares no constructor with this
            // exact signature.
            Class[] parameterTypes = new Class[7];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = MutedDevice.class;
            parameterTypes[2] = MutedUser.class;
            parameterTypes[3] = Date.class;
            parameterTypes[4] = Date.class;
            parameterTypes[5] = Integer.TYPE;
            parameterTypes[6] = Util.DEFAULT_CONSTRUCTOR_MARKER;
            constructor = MutedComment.class.getDeclaredConstructor(parameterTypes);
            this.constructorRef = constructor;
            Intrinsics.checkNotNullExpressionValue(constructor, "also(...)");
         }

         // The required fields are checked again on this path because the direct path returned
         // before reaching it. The constructor is looked up and cached before these checks, so
         // even a read that then fails can fill the cache.
         if (id == null) {
            missing = Util.missingProperty("id", "id", reader);
            Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
            throw missing;
         }

         if (mutedDevice == null) {
            missing = Util.missingProperty("mutedDevice", "muted_device", reader);
            Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
            throw missing;
         }

         if (createAt == null) {
            missing = Util.missingProperty("createAt", "created_at", reader);
            Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
            throw missing;
         }

         if (updatedAt == null) {
            missing = Util.missingProperty("updatedAt", "updated_at", reader);
            Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(...)");
            throw missing;
         }

         // mutedDeviceUser is null here and is ignored because its mask bit is set. The final null
         // fills the marker parameter, which only makes the signature distinct.
         Object instance = constructor.newInstance(id, mutedDevice, mutedDeviceUser, createAt, updatedAt, mask, null);
         Intrinsics.checkNotNullExpressionValue(instance, "newInstance(...)");
         return (MutedComment)instance;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void toJson(JsonWriter writer, MutedComment comment) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      // A null comment is rejected instead of being written as JSON null; a caller that needs
      // nulls must wrap this adapter with nullSafe().
      if (comment != null) {
         writer.beginObject();
         writer.name("id");
         // The int id is boxed so it can pass through the Integer adapter.
         this.intAdapter.toJson(writer, Integer.valueOf(comment.getId()));
         writer.name("muted_device");
         this.mutedDeviceAdapter.toJson(writer, comment.getMutedDevice());
         writer.name("muted_device_user");
         this.nullableMutedUserAdapter.toJson(writer, comment.getMutedDeviceUser());
         writer.name("created_at");
         this.dateAdapter.toJson(writer, comment.getCreateAt());
         writer.name("updated_at");
         this.dateAdapter.toJson(writer, comment.getUpdatedAt());
         writer.endObject();
      } else {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      }
   }

   // Throws any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Because of erasure, the cast to T does nothing at runtime, so any throwable leaves
      // unchanged. The RuntimeException return type only lets callers write "throw rethrow(...)"
      // to satisfy flow analysis; this method never returns.
      throw (T) thrown;
   }
}
