/*
 * Converts PaginatedResponse<T> to and from a JSON object with the keys entries, current_page,
 * per_page, total_entries and total_pages. The adapter for T comes from the type argument passed
 * in at construction. All five properties are required and none has a default, so fromJson reads
 * the keys in any order into nullable locals. It fails on an explicit null or an absent key, and
 * otherwise calls the public constructor directly. toJson writes all five keys in a fixed order.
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
import com.squareup.moshi.Types;

import java.lang.reflect.Type;

public final class PaginatedResponseJsonAdapter<T> extends JsonAdapter<PaginatedResponse<T>> {

    /**
     * types holds the actual type arguments, for example [Item.class] for PaginatedResponse<Item>.
     * Any length other than one fails at once with a message that gives the count received.
     */
    public PaginatedResponseJsonAdapter(Moshi moshi, Type[] types) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        Intrinsics.checkNotNullParameter(types, "types");
        if (types.length != 1) {
            String message = "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received " + types.length;
            throw new IllegalArgumentException(message.toString());
        } else {
            this.options = JsonReader.Options.of("entries", "current_page", "per_page", "total_entries", "total_pages");
            // Types.arrayOf turns T into the array type T[], so in the example above Moshi
            // supplies an adapter for Item[].
            this.arrayOfTNullableAnyAdapter = moshi.adapter(Types.arrayOf(types[0]), Collections.emptySet(), "entries");
            // This one adapter is shared by all four integer properties, for both reading and
            // writing.
            this.intAdapter = moshi.adapter(Integer.TYPE, Collections.emptySet(), "currentPage");
        }
    }

    private final JsonReader.Options options;

    private final JsonAdapter<T[]> arrayOfTNullableAnyAdapter;

    private final JsonAdapter<Integer> intAdapter;

    @Override
    public String toString() {
        // 39 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 17 for
        // "PaginatedResponse" and 1 for the closing parenthesis.
        StringBuilder builder = new StringBuilder(39);
        return builder.append("GeneratedJsonAdapter(").append("PaginatedResponse").append(')').toString();
    }

    @Override
    public PaginatedResponse<T> fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        T[] entries = null;
        // The counts are held as Integer so that null can mean the key has not been seen yet,
        // which a primitive int cannot express.
        Integer rawCurrentPage = null;
        Integer rawPerPage = null;
        Integer rawTotalEntries = null;
        Integer rawTotalPages = null;

        while (reader.hasNext()) {
            // Indexes follow the Options order, from 0 for entries to 4 for total_pages, and -1
            // marks an unknown key, which is skipped together with its value. A repeated key
            // overwrites the earlier value.
            int index = reader.selectName(options);
            switch(index) {
                case 0:
                    entries = arrayOfTNullableAnyAdapter.fromJson(reader);
                    if (entries == null) {
                        // An explicit null is rejected at once, and the message names both the
                        // property and its JSON key. An absent key is only detected after
                        // endObject.
                        JsonDataException exception = Util.unexpectedNull("entries", "entries", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 1:
                    rawCurrentPage = intAdapter.fromJson(reader);
                    if (rawCurrentPage == null) {
                        JsonDataException exception = Util.unexpectedNull("currentPage", "current_page", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 2:
                    rawPerPage = intAdapter.fromJson(reader);
                    if (rawPerPage == null) {
                        JsonDataException exception = Util.unexpectedNull("perPage", "per_page", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 3:
                    rawTotalEntries = intAdapter.fromJson(reader);
                    if (rawTotalEntries == null) {
                        JsonDataException exception = Util.unexpectedNull("totalEntries", "total_entries", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case 4:
                    rawTotalPages = intAdapter.fromJson(reader);
                    if (rawTotalPages == null) {
                        JsonDataException exception = Util.unexpectedNull("totalPages", "total_pages", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                    break;
                case -1:
                    reader.skipName();
                    reader.skipValue();
            }
        }

        reader.endObject();
        // Missing keys are checked in declaration order and the first one absent is reported. For
        // example, {"entries": [], "per_page": 10} fails naming current_page.
        if (entries == null) {
            JsonDataException exception = Util.missingProperty("entries", "entries", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        } else if (rawCurrentPage == null) {
            JsonDataException exception = Util.missingProperty("currentPage", "current_page", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        } else {
            // The value is unboxed only after its null check, so the conversion cannot throw here.
            int currentPage = rawCurrentPage;
            if (rawPerPage == null) {
                JsonDataException exception = Util.missingProperty("perPage", "per_page", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                throw exception;
            } else {
                int perPage = rawPerPage;
                if (rawTotalEntries == null) {
                    JsonDataException exception = Util.missingProperty("totalEntries", "total_entries", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                } else {
                    int totalEntries = rawTotalEntries;
                    if (rawTotalPages == null) {
                        JsonDataException exception = Util.missingProperty("totalPages", "total_pages", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                        throw exception;
                    } else {
                        int totalPages = rawTotalPages;
                        // This is reached only when all five values are present. No mask or
                        // reflection is needed because no property has a default.
                        return new PaginatedResponse<>(entries, currentPage, perPage, totalEntries, totalPages);
                    }
                }
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, PaginatedResponse<T> value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            writer.beginObject();
            writer.name("entries");
            arrayOfTNullableAnyAdapter.toJson(writer, value_.getEntries());
            writer.name("current_page");
            // Each int getter result is boxed to Integer to fit the shared adapter.
            intAdapter.toJson(writer, value_.getCurrentPage());
            writer.name("per_page");
            intAdapter.toJson(writer, value_.getPerPage());
            writer.name("total_entries");
            intAdapter.toJson(writer, value_.getTotalEntries());
            writer.name("total_pages");
            intAdapter.toJson(writer, value_.getTotalPages());
            writer.endObject();
        }
    }
}
