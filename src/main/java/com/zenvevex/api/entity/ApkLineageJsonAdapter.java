/*
 * Converts ApkLineage values to and from a JSON object with eight fixed keys: three string digests
 * under "md5", "sha1" and "sha256", and five booleans under "rollback", "auth", "permission",
 * "shared uid" and "installed data". The constructor builds the key table and the two value
 * adapters once from a Moshi instance. After that, fromJson and toJson only read these final
 * fields, so one adapter instance can serve many calls. fromJson requires every key to be present
 * with a non-null value and throws JsonDataException otherwise. toJson always writes all eight
 * keys in one fixed order.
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

public final class ApkLineageJsonAdapter extends JsonAdapter<ApkLineage> {
   /**
    * Each name's position in this list is the index selectName returns, so case 0 in fromJson
    * means "md5" and case 7 means "installed data"; reordering the names would shift every case
    * below.
    */
   private final JsonReader.Options options;

   /**
    * One String adapter serves all three digest fields.
    */
   private final JsonAdapter<String> stringAdapter;

   /**
    * One adapter serves all five flag fields.
    */
   private final JsonAdapter<Boolean> booleanAdapter;

   public ApkLineageJsonAdapter(Moshi moshi) {
      super();
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      // Some JSON names contain spaces ("shared uid", "installed data") or differ from the Java
      // property names, such as "rollback" for canRollbackTo; error messages below give both
      // forms.
      JsonReader.Options options = JsonReader.Options.of("md5", "sha1", "sha256", "rollback", "auth", "permission", "shared uid", "installed data");
      Intrinsics.checkNotNullExpressionValue(options, "of(...)");
      this.options = options;
      JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "md5");
      Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
      this.stringAdapter = stringAdapter;
      // Boolean.TYPE requests the adapter for the primitive boolean type, matching the primitive
      // values the constructor takes.
      JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.TYPE, Collections.emptySet(), "canRollbackTo");
      Intrinsics.checkNotNullExpressionValue(booleanAdapter, "adapter(...)");
      this.booleanAdapter = booleanAdapter;
   }

   @Override
   public String toString() {
      return new StringBuilder(32).append("GeneratedJsonAdapter(").append("ApkLineage").append(')').toString();
   }

   /**
    * Reads one object and keeps each field null until its key is seen, so that an absent key can
    * be told apart from a read value. After the object closes, each field is checked in
    * constructor order, and the first absent one raises missingProperty. Example:
    * {"md5":"a","sha1":"b"} ends the loop with sha256 still null, so the error names sha256 before
    * any boolean is checked.
    */
   @Override
   public ApkLineage fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      String md5 = null;
      String sha1 = null;
      String sha256 = null;
      Boolean canRollbackTo = null;
      Boolean keepAuth = null;
      Boolean grantPermission = null;
      Boolean sharedUid = null;
      Boolean installedData = null;

      // Keys may come in any order. A repeated key overwrites its earlier value, because each case
      // assigns without checking.
      while (reader.hasNext()) {
         switch(reader.selectName(this.options)) {
         // An unknown key is consumed by both name and value so the reader stays aligned on the
         // next key; it causes no error.
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         case 0:
            md5 = this.stringAdapter.fromJson(reader);
            if (md5 == null) {
               // unexpectedNull takes the property name and then the JSON name. An explicit null
               // is rejected here, rather than left for the missing-key checks after the loop, so
               // the message says the value was null instead of absent.
               JsonDataException exception = Util.unexpectedNull("md5", "md5", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         case 1:
            sha1 = this.stringAdapter.fromJson(reader);
            if (sha1 == null) {
               JsonDataException exception = Util.unexpectedNull("sha1", "sha1", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         case 2:
            sha256 = this.stringAdapter.fromJson(reader);
            if (sha256 == null) {
               JsonDataException exception = Util.unexpectedNull("sha256", "sha256", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         case 3:
            canRollbackTo = this.booleanAdapter.fromJson(reader);
            if (canRollbackTo == null) {
               // Here the two names differ: the property is canRollbackTo while the key is
               // "rollback".
               JsonDataException exception = Util.unexpectedNull("canRollbackTo", "rollback", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         case 4:
            keepAuth = this.booleanAdapter.fromJson(reader);
            if (keepAuth == null) {
               JsonDataException exception = Util.unexpectedNull("keepAuth", "auth", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         case 5:
            grantPermission = this.booleanAdapter.fromJson(reader);
            if (grantPermission == null) {
               JsonDataException exception = Util.unexpectedNull("grantPermission", "permission", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         case 6:
            sharedUid = this.booleanAdapter.fromJson(reader);
            if (sharedUid == null) {
               JsonDataException exception = Util.unexpectedNull("sharedUid", "shared uid", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         case 7:
            installedData = this.booleanAdapter.fromJson(reader);
            if (installedData == null) {
               JsonDataException exception = Util.unexpectedNull("installedData", "installed data", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
               throw exception;
            }
            break;
         // selectName yields only -1 or an index of one of the eight names, all handled above, so
         // this branch does nothing.
         default:
            break;
         }
      }

      reader.endObject();
      if (md5 == null) {
         JsonDataException exception = Util.missingProperty("md5", "md5", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      if (sha1 == null) {
         JsonDataException exception = Util.missingProperty("sha1", "sha1", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      if (sha256 == null) {
         JsonDataException exception = Util.missingProperty("sha256", "sha256", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      if (canRollbackTo == null) {
         JsonDataException exception = Util.missingProperty("canRollbackTo", "rollback", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      // Unboxing happens only after the null check above, so it cannot throw NullPointerException.
      boolean canRollbackToValue = canRollbackTo;
      if (keepAuth == null) {
         JsonDataException exception = Util.missingProperty("keepAuth", "auth", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      boolean keepAuthValue = keepAuth;
      if (grantPermission == null) {
         JsonDataException exception = Util.missingProperty("grantPermission", "permission", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      boolean grantPermissionValue = grantPermission;
      if (sharedUid == null) {
         JsonDataException exception = Util.missingProperty("sharedUid", "shared uid", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      boolean sharedUidValue = sharedUid;
      if (installedData == null) {
         JsonDataException exception = Util.missingProperty("installedData", "installed data", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
         throw exception;
      }

      boolean installedDataValue = installedData;
      // Arguments follow the key-table order: the three digests, then the five flags.
      return new ApkLineage(md5, sha1, sha256, canRollbackToValue, keepAuthValue, grantPermissionValue, sharedUidValue, installedDataValue);
   }

   /**
    * Writes the keys in key-table order whatever order the input had, so a round trip can reorder
    * keys. Unknown keys skipped by fromJson are not written back.
    */
   @Override
   public void toJson(JsonWriter writer, ApkLineage value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         writer.beginObject();
         writer.name("md5");
         this.stringAdapter.toJson(writer, value_.getMd5());
         writer.name("sha1");
         this.stringAdapter.toJson(writer, value_.getSha1());
         writer.name("sha256");
         this.stringAdapter.toJson(writer, value_.getSha256());
         writer.name("rollback");
         this.booleanAdapter.toJson(writer, value_.getCanRollbackTo());
         writer.name("auth");
         this.booleanAdapter.toJson(writer, value_.getKeepAuth());
         writer.name("permission");
         this.booleanAdapter.toJson(writer, value_.getGrantPermission());
         writer.name("shared uid");
         this.booleanAdapter.toJson(writer, value_.getSharedUid());
         writer.name("installed data");
         this.booleanAdapter.toJson(writer, value_.getInstalledData());
         writer.endObject();
      }
   }
}
