/*
 * Reads and writes ApiResponse objects for one concrete type argument and hands the results value
 * to an adapter that Moshi resolves for that type. The constructor must receive the type arguments
 * of the parameterized ApiResponse. fromJson then consumes the object, keeps only results and
 * ignores every other key. toJson writes back a single-member object.
 */
package com.zenvevex.api.entity.v1;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.reflect.Type;

public final class ApiResponseJsonAdapter<T> extends JsonAdapter<ApiResponse<T>> {
    private final JsonReader.Options options;
    private final JsonAdapter<T> tNullableAnyAdapter;

    public ApiResponseJsonAdapter(Moshi moshi, Type[] types) {
        // Exactly one type is required because ApiResponse declares only T. For
        // ApiResponse<AvailableAppResponse>, the array holds just AvailableAppResponse, which
        // becomes types[0] below.
        if (types.length != 1) {
            throw new IllegalArgumentException(("TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received " + types.length).toString());
        }

        JsonReader.Options a = JsonReader.Options.of(new String[]{"results"});
        this.options = a;

        JsonAdapter adapter = moshi.adapter(types[0], Collections.emptySet(), "results");
        this.tNullableAnyAdapter = adapter;
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(ApiResponse)";
    }

    @Override
    public ApiResponse<T> fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        T obj = null;

        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                // With a single option, selectName can only return 0 or -1 here.
                if (selectName != 0) continue;

                obj = this.tNullableAnyAdapter.fromJson(reader);
                // results is mandatory. An explicit JSON null fails immediately and an absent key
                // fails after the loop, so a parsed response always has non-null results.
                if (obj == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull("results", "results", reader);
                    throw unexpectedNull;
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }

        reader.endObject();
        if (obj == null) {
            JsonDataException missingProperty = Util.missingProperty("results", "results", reader);
            throw missingProperty;
        }

        return new ApiResponse<>(obj);
    }

    @Override
    public void toJson(JsonWriter writer, ApiResponse<T> value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            writer.beginObject();
            writer.name("results");
            this.tNullableAnyAdapter.toJson(writer, value_.getResults());
            writer.endObject();
        }
    }
}
