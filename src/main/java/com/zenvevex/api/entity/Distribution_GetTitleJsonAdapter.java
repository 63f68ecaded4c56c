/*
 * Reads and writes Distribution.GetTitle, a one-field object that carries a title string. fromJson
 * requires a non-null title key and skips every other key. Because the key matches Distribution's
 * own title key, a full Distribution object also parses into a GetTitle. toJson writes an object
 * with just title.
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

public final class Distribution_GetTitleJsonAdapter extends JsonAdapter<Distribution.GetTitle> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public Distribution_GetTitleJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // This is the only option, so selectName yields either 0 for title or -1 for any other
        // key.
        JsonReader.Options options = JsonReader.Options.of("title");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "title");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
    }

    @Override
    public String toString() {
        // The capacity 43 is 21 for "GeneratedJsonAdapter(", 21 for "Distribution.GetTitle" and 1
        // for the parenthesis.
        StringBuilder sb = new StringBuilder(43);
        sb.append("GeneratedJsonAdapter(");
        sb.append("Distribution.GetTitle");
        sb.append(')');
        return sb.toString();
    }

    @Override // com.squareup.moshi.JsonAdapter
    public Distribution.GetTitle fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String title = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (index == 0 && (title = this.stringAdapter.fromJson(reader)) == null) {
                JsonDataException exception = Util.unexpectedNull("title", "title", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                throw exception;
            }
        }
        reader.endObject();
        // Evaluated after the object closes. With duplicate title keys the last value is used, and
        // with no title key, missingProperty is thrown below.
        if (title != null) {
            return new Distribution.GetTitle(title);
        }
        JsonDataException exception = Util.missingProperty("title", "title", reader);
        Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
        throw exception;
    }

    @Override // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter writer, Distribution.GetTitle value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value_ == null) {
            // A null GetTitle is rejected rather than written as JSON null. nullSafe() is needed
            // for that.
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("title");
        this.stringAdapter.toJson(writer, value_.getTitle());
        writer.endObject();
    }
}
