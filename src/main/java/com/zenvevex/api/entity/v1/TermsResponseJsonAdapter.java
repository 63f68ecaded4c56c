/*
 * Converts TermsResponse to and from a JSON object with the keys terms, is_updated,
 * terms_released_at and terms_effective_since_at. Only is_updated is required, and it must be a
 * non-null boolean. The other three are nullable, and when they are absent TermsResponse's own
 * defaults are used. fromJson records in a bit mask which optional keys appeared. It calls the
 * plain constructor when all three appeared, and otherwise a cached defaults constructor, found by
 * reflection, that receives the mask.
 */
package com.zenvevex.api.entity.v1;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;




import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.lang.reflect.Constructor;

public final class TermsResponseJsonAdapter extends JsonAdapter<TermsResponse> {

    public TermsResponseJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // The order here fixes the indexes used by the switch in fromJson: 0 terms, 1 is_updated,
        // 2 terms_released_at and 3 terms_effective_since_at.
        this.options = JsonReader.Options.of("terms", "is_updated", "terms_released_at", "terms_effective_since_at");
        this.nullableStringAdapter = moshi.adapter(String.class, Collections.emptySet(), "_content");
        this.booleanAdapter = moshi.adapter(Boolean.TYPE, Collections.emptySet(), "hasUpdate");
        this.nullableLongAdapter = moshi.adapter(Long.class, Collections.emptySet(), "_termsReleasedAt");
    }

    // Cached constructor that fills in default values for absent properties
    private volatile Constructor<TermsResponse> constructorRef;

    private final JsonReader.Options options;

    private final JsonAdapter<String> nullableStringAdapter;

    private final JsonAdapter<Boolean> booleanAdapter;

    private final JsonAdapter<Long> nullableLongAdapter;

    @Override
    public String toString() {
        // 35 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 13 for
        // "TermsResponse" and 1 for the closing parenthesis.
        StringBuilder builder = new StringBuilder(35);
        return builder.append("GeneratedJsonAdapter(").append("TermsResponse").append(')').toString();
    }

    @Override
    public TermsResponse fromJson(JsonReader reader) throws IOException {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            // Bits 0, 2 and 3 belong to terms, terms_released_at and terms_effective_since_at,
            // matching their parameter positions. Bit 1, for is_updated, is never cleared because
            // that property has no default.
            int mask = -1;
            String content = null;
            Boolean hasUpdate = null;
            Long termsReleasedAt = null;
            Long termsEffectiveSinceAt = null;
            reader.beginObject();

            while (reader.hasNext()) {
                int index = reader.selectName(options);
                switch (index) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        content = nullableStringAdapter.fromJson(reader);
                        // -2 is ~1, which clears bit 0. A terms key that is present with a null
                        // value still clears the bit, so null is passed instead of the default.
                        mask &= -2;
                        break;
                    case 1:
                        hasUpdate = booleanAdapter.fromJson(reader);
                        if (hasUpdate == null) {
                            JsonDataException exception = Util.unexpectedNull("hasUpdate", "is_updated", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }
                        break;
                    case 2:
                        termsReleasedAt = nullableLongAdapter.fromJson(reader);
                        // -5 clears bit 2 here, and the -9 below clears bit 3.
                        mask &= -5;
                        break;
                    case 3:
                        termsEffectiveSinceAt = nullableLongAdapter.fromJson(reader);
                        mask &= -9;
                }
            }

            reader.endObject();
            // Worked case: when all three optional keys are present, the mask is -1 & -2 & -5 & -9
            // = -14, which is ~13. Every argument is then known and the public constructor is
            // used.
            if (mask == -14) {
                if (hasUpdate == null) {
                    JsonDataException exception = Util.missingProperty("hasUpdate", "is_updated", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                } else {
                    return new TermsResponse(content, hasUpdate, termsReleasedAt, termsEffectiveSinceAt);
                }
            } else {
                // Any other mask means some defaults are needed. For example, the mask is -1 when
                // only is_updated appeared and -2 when terms appeared as well.
                Constructor localConstructor = constructorRef;
                if (localConstructor == (Constructor)null) {
                    // The lookup asks for the four property types, then the int mask, then the
                    // marker type. It runs only while the volatile cache is empty, and concurrent
                    // first calls may each perform it.
                    localConstructor = TermsResponse.class.getDeclaredConstructor(String.class, Boolean.TYPE, Long.class, Long.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                    Intrinsics.checkNotNullExpressionValue(localConstructor, "also(...)");
                    constructorRef = localConstructor;
                }

                Object instance;
                if (hasUpdate == null) {
                    JsonDataException exception = Util.missingProperty("hasUpdate", "is_updated", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                } else {
                    // hasUpdate is unboxed by reflection into the boolean parameter. The bits
                    // still set in mask ask for the defaults of the matching properties, and the
                    // marker slot is null.
                    instance = localConstructor.newInstance(content, hasUpdate, termsReleasedAt, termsEffectiveSinceAt, mask, (Object)null);
                    Intrinsics.checkNotNullExpressionValue(instance, "newInstance(...)");
                    return (TermsResponse)instance;
                }
            }
        } catch (Throwable thrown) {
            // Reflection exceptions and a JsonDataException alike are rethrown unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter writer, TermsResponse value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            writer.beginObject();
            writer.name("terms");
            // A null content or timestamp is still passed to its nullable adapter, which writes a
            // JSON null. Whether the key then appears depends on the writer's serializeNulls
            // setting.
            nullableStringAdapter.toJson(writer, value_.get_content());
            writer.name("is_updated");
            booleanAdapter.toJson(writer, value_.getHasUpdate());
            writer.name("terms_released_at");
            nullableLongAdapter.toJson(writer, value_.get_termsReleasedAt());
            writer.name("terms_effective_since_at");
            nullableLongAdapter.toJson(writer, value_.get_termsEffectiveSinceAt());
            writer.endObject();
        }
    }

    // Rethrows any throwable without having to declare checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the cast to T is erased, the original throwable is rethrown as it is, and the
        // compiler does not require it to be declared.
        throw (T) thrown;
    }
}
