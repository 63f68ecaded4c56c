/*
 * Converts between JSON and Distribution using eight snake_case keys. Four fields are required and
 * must be non-null: access_key, title, updated_at and application. The other four are nullable
 * strings. Three of them, description, release_note and display_name, are tracked in a bit mask.
 * When all three keys appear, fromJson calls the regular constructor. When any is absent, it calls
 * a cached reflective constructor that takes the mask, so Distribution supplies its own defaults
 * for those fields. extension_type is passed as read, or null when absent. Failures in fromJson
 * are rethrown unchanged through sneakyThrow.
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
import java.lang.reflect.Constructor;
import java.util.Set;

public final class DistributionJsonAdapter extends JsonAdapter<Distribution> {
    /**
     * Cached reflective constructor, null until the first fromJson call that needs defaults.
     * volatile makes the cached value visible across threads. Concurrent first calls may each look
     * it up, but they get equivalent constructors.
     */
    private volatile Constructor<Distribution> constructorRef;
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    /**
     * Used for the four nullable string fields. Unlike the required fields, a null result from
     * this adapter is stored rather than rejected.
     */
    private final JsonAdapter<String> nullableStringAdapter;
    private final JsonAdapter<Long> longAdapter;
    private final JsonAdapter<AppPackage> appPackageAdapter;

    public DistributionJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Each key's position is the case label in the switch. For the three defaulted keys, it
        // also matches the bit cleared in the mask.
        JsonReader.Options options = JsonReader.Options.of("access_key", "title", "description", "release_note", "updated_at", "application", "display_name", "extension_type");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "accessKey");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
        JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, Collections.emptySet(), "_description");
        Intrinsics.checkNotNullExpressionValue(nullableStringAdapter, "adapter(...)");
        this.nullableStringAdapter = nullableStringAdapter;
        Set emptySet = Collections.emptySet();
        // updated_at is read as a primitive long.
        JsonAdapter<Long> longAdapter = moshi.adapter(Long.TYPE, emptySet, "updatedAt");
        Intrinsics.checkNotNullExpressionValue(longAdapter, "adapter(...)");
        this.longAdapter = longAdapter;
        // Error messages for this field use the property name "_application" alongside the JSON
        // key "application".
        JsonAdapter<AppPackage> appPackageAdapter = moshi.adapter(AppPackage.class, Collections.emptySet(), "_application");
        Intrinsics.checkNotNullExpressionValue(appPackageAdapter, "adapter(...)");
        this.appPackageAdapter = appPackageAdapter;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(34);
        sb.append("GeneratedJsonAdapter(");
        sb.append("Distribution");
        sb.append(')');
        return sb.toString();
    }

    @Override // com.squareup.moshi.JsonAdapter
    public Distribution fromJson(JsonReader reader) throws IOException {
        // The whole body is inside try, so checked reflection exceptions from
        // getDeclaredConstructor and newInstance can leave through sneakyThrow, even though the
        // method declares only IOException.
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            reader.beginObject();
            String accessKey = null;
            String title = null;
            String description = null;
            String releaseNote = null;
            Long updatedAt = null;
            AppPackage appPackage = null;
            String displayName = null;
            String extensionType = null;
            // Bit set of parameters that were not provided and must take their default values
            int mask = -1;
            // A repeated key overwrites the earlier value. For a defaulted key, its bit is cleared
            // again, which has no further effect.
            while (reader.hasNext()) {
                switch (reader.selectName(this.options)) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        accessKey = this.stringAdapter.fromJson(reader);
                        if (accessKey == null) {
                            JsonDataException exception = Util.unexpectedNull("accessKey", "access_key", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                        break;
                    case 1:
                        title = this.stringAdapter.fromJson(reader);
                        if (title == null) {
                            JsonDataException exception = Util.unexpectedNull("title", "title", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                        break;
                    case 2:
                        description = this.nullableStringAdapter.fromJson(reader);
                        // -5 is ~4, which clears bit 2, the description slot among the constructor
                        // parameters. The bit clears whenever the key is present, even if its
                        // value is JSON null, so an explicit null replaces the default.
                        mask &= -5;
                        break;
                    case 3:
                        releaseNote = this.nullableStringAdapter.fromJson(reader);
                        // -9 is ~8, which clears bit 3 for release_note.
                        mask &= -9;
                        break;
                    case 4:
                        updatedAt = this.longAdapter.fromJson(reader);
                        if (updatedAt == null) {
                            JsonDataException exception = Util.unexpectedNull("updatedAt", "updated_at", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                        break;
                    case 5:
                        appPackage = this.appPackageAdapter.fromJson(reader);
                        if (appPackage == null) {
                            JsonDataException exception = Util.unexpectedNull("_application", "application", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                        break;
                    case 6:
                        displayName = this.nullableStringAdapter.fromJson(reader);
                        // -65 is ~64, which clears bit 6 for display_name.
                        mask &= -65;
                        break;
                    case 7:
                        // This case changes no bit in the mask. A missing extension_type reaches
                        // either constructor path as null.
                        extensionType = this.nullableStringAdapter.fromJson(reader);
                        break;
                }
            }
            reader.endObject();
            // -77 equals -1 with bits 2, 3 and 6 cleared (-1 - 4 - 8 - 64), meaning all three
            // defaulted keys were present, so the plain constructor runs without reflection.
            // Example: if only release_note is absent, mask is -1 & -5 & -65 = -69, and control
            // falls through to the reflective path.
            if (mask == -77) {
                if (accessKey == null) {
                    JsonDataException exception = Util.missingProperty("accessKey", "access_key", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                }
                if (title == null) {
                    JsonDataException exception = Util.missingProperty("title", "title", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                }
                if (updatedAt == null) {
                    JsonDataException exception = Util.missingProperty("updatedAt", "updated_at", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                }
                long updatedAtValue = updatedAt.longValue();
                if (appPackage != null) {
                    return new Distribution(accessKey, title, description, releaseNote, updatedAtValue, appPackage, displayName, extensionType);
                }
                JsonDataException exception = Util.missingProperty("_application", "application", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                throw exception;
            }
            // The defaults constructor takes the eight property types, the int mask, and a final
            // Util.DEFAULT_CONSTRUCTOR_MARKER parameter that tells it apart from the regular
            // constructor.
            Constructor<Distribution> constructor = this.constructorRef;
            if (constructor == null) {
                Constructor<Distribution> newConstructor = Distribution.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, Long.TYPE, AppPackage.class, String.class, String.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                this.constructorRef = newConstructor;
                Intrinsics.checkNotNullExpressionValue(newConstructor, "also(...)");
                constructor = newConstructor;
            }
            // This path repeats the required-field checks in the same order as the direct path,
            // before anything is instantiated.
            if (accessKey == null) {
                JsonDataException exception = Util.missingProperty("accessKey", "access_key", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                throw exception;
            }
            if (title == null) {
                JsonDataException exception = Util.missingProperty("title", "title", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                throw exception;
            }
            if (updatedAt == null) {
                JsonDataException exception = Util.missingProperty("updatedAt", "updated_at", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                throw exception;
            }
            if (appPackage == null) {
                JsonDataException exception = Util.missingProperty("_application", "application", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                throw exception;
            }
            // The mask is passed boxed, and the trailing null fills the marker parameter.
            // updatedAt is passed as a Long, which reflection unboxes into the long parameter.
            Distribution distribution = constructor.newInstance(accessKey, title, description, releaseNote, updatedAt, appPackage, displayName, extensionType, Integer.valueOf(mask), null);
            Intrinsics.checkNotNullExpressionValue(distribution, "newInstance(...)");
            return distribution;
        } catch (Throwable throwable) {
            // JsonDataException and IOException propagate with their own types. A reflection
            // failure also surfaces as its own exception rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter writer, Distribution value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        // All eight keys are written, nullable ones included. The underscore-prefixed getters
        // supply description, release_note and application.
        writer.beginObject();
        writer.name("access_key");
        this.stringAdapter.toJson(writer, value_.getAccessKey());
        writer.name("title");
        this.stringAdapter.toJson(writer, value_.getTitle());
        writer.name("description");
        this.nullableStringAdapter.toJson(writer, value_.get_description());
        writer.name("release_note");
        this.nullableStringAdapter.toJson(writer, value_.get_releaseNote());
        writer.name("updated_at");
        this.longAdapter.toJson(writer, Long.valueOf(value_.getUpdatedAt()));
        writer.name("application");
        this.appPackageAdapter.toJson(writer, value_.get_application());
        writer.name("display_name");
        this.nullableStringAdapter.toJson(writer, value_.getDisplayName());
        writer.name("extension_type");
        this.nullableStringAdapter.toJson(writer, value_.getExtensionType());
        writer.endObject();
    }

    // Rethrows any throwable, including checked reflection exceptions, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown unchanged whatever its
        // type. The RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
