/*
 * Converts Comment to and from a JSON object with twelve keys. "id", "message", "created_at",
 * "violated" and "image_urls" are required and non-null. "display_name", "identifier", "user" and
 * "parent_author" may be absent or null and then stay null. "parent_id", "replies" and "is_admin"
 * have class defaults. fromJson records which of the three defaulted keys appeared in a bit mask.
 * If all three appeared, it calls the plain constructor; otherwise it calls a cached reflective
 * constructor that takes the mask. Nested user objects go through a User adapter from the same
 * Moshi instance, and image URLs through a String array adapter.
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
import com.squareup.moshi.Types;


import java.io.IOException;
import java.lang.reflect.Constructor;

public final class CommentJsonAdapter extends JsonAdapter<Comment> {
   private final JsonReader.Options options;

   private final JsonAdapter<Integer> intAdapter;

   private final JsonAdapter<String> stringAdapter;

   private final JsonAdapter<Long> longAdapter;

   private final JsonAdapter<String> nullableStringAdapter;

   private final JsonAdapter<User> nullableUserAdapter;

   private final JsonAdapter<Boolean> booleanAdapter;

   private final JsonAdapter<Integer> nullableIntAdapter;

   private final JsonAdapter<String[]> arrayOfStringAdapter;

   /**
    * Looked up once on first need. A race only repeats the lookup, and volatile publishes the
    * stored reference to other threads.
    */
   private volatile Constructor<Comment> constructorRef;

   public CommentJsonAdapter(Moshi moshi) {
      super();
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      // The switch indices in fromJson follow this list: 0 is "id", 7 "parent_id", 9 "replies", 10
      // "is_admin" and 11 "image_urls".
      JsonReader.Options options = JsonReader.Options.of("id", "message", "created_at", "display_name", "identifier", "user", "violated", "parent_id", "parent_author", "replies", "is_admin", "image_urls");
      Intrinsics.checkNotNullExpressionValue(options, "of(...)");
      this.options = options;
      // Serves both "id" and "replies".
      JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, Collections.emptySet(), "id");
      Intrinsics.checkNotNullExpressionValue(intAdapter, "adapter(...)");
      this.intAdapter = intAdapter;
      JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "message");
      Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
      this.stringAdapter = stringAdapter;
      JsonAdapter<Long> longAdapter = moshi.adapter(Long.TYPE, Collections.emptySet(), "createdAt");
      Intrinsics.checkNotNullExpressionValue(longAdapter, "adapter(...)");
      this.longAdapter = longAdapter;
      // Requested for String.class like stringAdapter. The difference lies only in fromJson, which
      // null-checks values from stringAdapter but not from this one.
      JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, Collections.emptySet(), "displayName");
      Intrinsics.checkNotNullExpressionValue(nullableStringAdapter, "adapter(...)");
      this.nullableStringAdapter = nullableStringAdapter;
      JsonAdapter<User> nullableUserAdapter = moshi.adapter(User.class, Collections.emptySet(), "user");
      Intrinsics.checkNotNullExpressionValue(nullableUserAdapter, "adapter(...)");
      this.nullableUserAdapter = nullableUserAdapter;
      JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.TYPE, Collections.emptySet(), "isViolated");
      Intrinsics.checkNotNullExpressionValue(booleanAdapter, "adapter(...)");
      this.booleanAdapter = booleanAdapter;
      // Integer.class instead of Integer.TYPE, so parent_id can hold null.
      JsonAdapter<Integer> nullableIntAdapter = moshi.adapter(Integer.class, Collections.emptySet(), "_parentId");
      Intrinsics.checkNotNullExpressionValue(nullableIntAdapter, "adapter(...)");
      this.nullableIntAdapter = nullableIntAdapter;
      // Types.arrayOf builds the String[] type for the lookup.
      JsonAdapter<String[]> arrayOfStringAdapter = moshi.adapter(Types.arrayOf(String.class), Collections.emptySet(), "imageUrls");
      Intrinsics.checkNotNullExpressionValue(arrayOfStringAdapter, "adapter(...)");
      this.arrayOfStringAdapter = arrayOfStringAdapter;
   }

   @Override
   public String toString() {
      return new StringBuilder(29).append("GeneratedJsonAdapter(").append("Comment").append(')').toString();
   }

   @Override
   public Comment fromJson(JsonReader reader) throws IOException {
      try {
         Intrinsics.checkNotNullParameter(reader, "reader");
         // Placeholders for the two defaulted primitives. In the reflective path, an absent key
         // leaves its mask bit set, so the constructor replaces the placeholder with its default.
         // In the plain path, both have been overwritten by read values.
         Integer replies = 0;
         Boolean isAdmin = false;
         reader.beginObject();
         // Bit 7 is cleared for parent_id, bit 9 for replies and bit 10 for is_admin, matching
         // those parameters' positions in the constructor. Other keys leave the mask unchanged.
         int mask = -1;
         Integer id = null;
         String message = null;
         Long createdAt = null;
         String displayName = null;
         String userHash = null;
         User user = null;
         Boolean isViolated = null;
         Integer parentId = null;
         String parentAuthor = null;
         String[] imageUrls = null;

         while (reader.hasNext()) {
            switch(reader.selectName(this.options)) {
            case -1:
               reader.skipName();
               reader.skipValue();
               break;
            case 0:
               id = this.intAdapter.fromJson(reader);
               if (id == null) {
                  JsonDataException exception = Util.unexpectedNull("id", "id", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                  throw exception;
               }
               break;
            case 1:
               message = this.stringAdapter.fromJson(reader);
               if (message == null) {
                  JsonDataException exception = Util.unexpectedNull("message", "message", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                  throw exception;
               }
               break;
            case 2:
               createdAt = this.longAdapter.fromJson(reader);
               if (createdAt == null) {
                  JsonDataException exception = Util.unexpectedNull("createdAt", "created_at", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                  throw exception;
               }
               break;
            case 3:
               // Nullable fields without defaults are neither null-checked nor tracked in the
               // mask, so an absent key and an explicit null both leave them null.
               displayName = this.nullableStringAdapter.fromJson(reader);
               break;
            case 4:
               userHash = this.nullableStringAdapter.fromJson(reader);
               break;
            case 5:
               user = this.nullableUserAdapter.fromJson(reader);
               break;
            case 6:
               isViolated = this.booleanAdapter.fromJson(reader);
               if (isViolated == null) {
                  JsonDataException exception = Util.unexpectedNull("isViolated", "violated", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                  throw exception;
               }
               break;
            case 7:
               // An explicit null parent_id is accepted and still counts as present, so the
               // constructor receives null rather than its default.
               parentId = this.nullableIntAdapter.fromJson(reader);
               mask &= -129;
               break;
            case 8:
               parentAuthor = this.nullableStringAdapter.fromJson(reader);
               break;
            case 9:
               // The key itself may be absent, but an explicit null throws, because replies is
               // passed as a primitive int.
               replies = this.intAdapter.fromJson(reader);
               if (replies == null) {
                  JsonDataException exception = Util.unexpectedNull("replies", "replies", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                  throw exception;
               }

               mask &= -513;
               break;
            case 10:
               isAdmin = this.booleanAdapter.fromJson(reader);
               if (isAdmin == null) {
                  JsonDataException exception = Util.unexpectedNull("isAdmin", "is_admin", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                  throw exception;
               }

               mask &= -1025;
               break;
            case 11:
               // As the last case it needs no break. The required check for an absent key comes
               // after the loop.
               imageUrls = this.arrayOfStringAdapter.fromJson(reader);
               if (imageUrls == null) {
                  JsonDataException exception = Util.unexpectedNull("imageUrls", "image_urls", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                  throw exception;
               }
            }
         }

         reader.endObject();
         Comment comment;
         // -1665 is -1 minus 128, 512 and 1024, meaning parent_id, replies and is_admin all
         // appeared. Example: input without "replies" or "parent_id" leaves bits 7 and 9 set, so
         // the mask is -1 & ~1024 = -1025 and the reflective branch runs.
         if (mask == -1665) {
            // Required fields are checked in constructor order, so the first missing one in that
            // order is reported.
            if (id == null) {
               JsonDataException exception = Util.missingProperty("id", "id", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
               throw exception;
            } else {
               int idValue = id;
               if (message == null) {
                  JsonDataException exception = Util.missingProperty("message", "message", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                  throw exception;
               } else if (createdAt == null) {
                  JsonDataException exception = Util.missingProperty("createdAt", "created_at", reader);
                  Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                  throw exception;
               } else {
                  long createdAtValue = createdAt;
                  if (isViolated == null) {
                     JsonDataException exception = Util.missingProperty("isViolated", "violated", reader);
                     Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                     throw exception;
                  } else {
                     boolean isViolatedValue = isViolated;
                     // replies and isAdmin cannot be null here: they start as 0 and false, and a
                     // null read throws above.
                     int repliesValue = replies;
                     boolean isAdminValue = isAdmin;
                     if (imageUrls == null) {
                        JsonDataException exception = Util.missingProperty("imageUrls", "image_urls", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                        throw exception;
                     } else {
                        return new Comment(
                           idValue,
                           message,
                           createdAtValue,
                           displayName,
                           userHash,
                           user,
                           isViolatedValue,
                           parentId,
                           parentAuthor,
                           repliesValue,
                           isAdminValue,
                           imageUrls
                        );
                     }
                  }
               }
            }
         } else {
            // The constructor is looked up and cached before the required fields are checked, so a
            // failed lookup surfaces even for input that lacks fields.
            Constructor<Comment> constructor = this.constructorRef;
            // Parameter types of the synthetic defaults constructor: the fields, the mask and the marker.
            Class<?>[] parameterTypes = new Class<?>[]{
               Integer.TYPE,
               String.class,
               Long.TYPE,
               String.class,
               String.class,
               User.class,
               Boolean.TYPE,
               Integer.class,
               String.class,
               Integer.TYPE,
               Boolean.TYPE,
               String[].class,
               Integer.TYPE,
               Util.DEFAULT_CONSTRUCTOR_MARKER
            };
            if (constructor == null) {
               // If Comment's constructor parameters no longer match the array above, this throws
               // NoSuchMethodException, which the catch below rethrows unchanged.
               constructor = Comment.class.getDeclaredConstructor(parameterTypes);
               this.constructorRef = constructor;
               Intrinsics.checkNotNullExpressionValue(constructor, "also(...)");
            }

            // Same required checks in the same order as the plain branch, because the mask covers
            // only the three defaulted fields.
            if (id == null) {
               JsonDataException exception = Util.missingProperty("id", "id", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
               throw exception;
            } else if (message == null) {
               JsonDataException exception = Util.missingProperty("message", "message", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
               throw exception;
            } else if (createdAt == null) {
               JsonDataException exception = Util.missingProperty("createdAt", "created_at", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
               throw exception;
            } else if (isViolated == null) {
               JsonDataException exception = Util.missingProperty("isViolated", "violated", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
               throw exception;
            } else if (imageUrls == null) {
               JsonDataException exception = Util.missingProperty("imageUrls", "image_urls", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
               throw exception;
            } else {
               // Arguments follow the parameter order, then the mask and a null marker. Reflection
               // unboxes id, createdAt, isViolated, replies and isAdmin into their primitive
               // parameters.
               Object instance = constructor.newInstance(
                  id,
                  message,
                  createdAt,
                  displayName,
                  userHash,
                  user,
                  isViolated,
                  parentId,
                  parentAuthor,
                  replies,
                  isAdmin,
                  imageUrls,
                  mask,
                  null
               );
               Intrinsics.checkNotNullExpressionValue(instance, "newInstance(...)");
               comment = (Comment) instance;
            }
         }

         return comment;
      } catch (Throwable thrown) {
         // Reflection exceptions, including one wrapping a constructor failure, and
         // JsonDataException are rethrown as they are.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Writes all twelve keys in key-table order. Primitive getters are boxed with valueOf for the
    * adapters, and nullable fields go through the nullable adapters.
    */
   @Override
   public void toJson(JsonWriter writer, Comment value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         writer.beginObject();
         writer.name("id");
         this.intAdapter.toJson(writer, Integer.valueOf(value_.getId()));
         writer.name("message");
         this.stringAdapter.toJson(writer, value_.getMessage());
         writer.name("created_at");
         this.longAdapter.toJson(writer, Long.valueOf(value_.getCreatedAt()));
         writer.name("display_name");
         this.nullableStringAdapter.toJson(writer, value_.getDisplayName());
         writer.name("identifier");
         this.nullableStringAdapter.toJson(writer, value_.getUserHash());
         writer.name("user");
         this.nullableUserAdapter.toJson(writer, value_.getUser());
         writer.name("violated");
         this.booleanAdapter.toJson(writer, value_.isViolated());
         writer.name("parent_id");
         this.nullableIntAdapter.toJson(writer, value_.get_parentId());
         writer.name("parent_author");
         this.nullableStringAdapter.toJson(writer, value_.getParentAuthor());
         writer.name("replies");
         this.intAdapter.toJson(writer, Integer.valueOf(value_.getReplies()));
         writer.name("is_admin");
         this.booleanAdapter.toJson(writer, value_.isAdmin());
         writer.name("image_urls");
         this.arrayOfStringAdapter.toJson(writer, value_.getImageUrls());
         writer.endObject();
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
