/*
 * Converts PublishedPassKey to and from a JSON object whose single key, passkey, must hold a
 * non-null string. Any other key is skipped when reading.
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

public final class PublishedPassKeyJsonAdapter extends JsonAdapter<PublishedPassKey> {

    public PublishedPassKeyJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // With only one name, selectName in fromJson can return only 0 or -1.
        this.options = JsonReader.Options.of("passkey");
        this.stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "passkey");
    }

    private final JsonReader.Options options;

    private final JsonAdapter<String> stringAdapter;

    @Override
    public String toString() {
        // 38 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 16 for
        // "PublishedPassKey" and 1 for the closing parenthesis.
        StringBuilder builder = new StringBuilder(38);
        return builder.append("GeneratedJsonAdapter(").append("PublishedPassKey").append(')').toString();
    }

    @Override
    public PublishedPassKey fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        String passkey = null;
        reader.beginObject();

        while (reader.hasNext()) {
            int selectIndex = reader.selectName(options);
            if (selectIndex != -1) {
                if (selectIndex == 0) {
                    // A repeated passkey key overwrites the earlier value, and an explicit null
                    // fails at once as an unexpected null.
                    passkey = stringAdapter.fromJson(reader);
                    if (passkey == null) {
                        JsonDataException exception = Util.unexpectedNull("passkey", "passkey", reader);
                        Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                        throw exception;
                    }
                }
            } else {
                reader.skipName();
                reader.skipValue();
            }
        }

        reader.endObject();
        // This is reached when the key never appeared, for example with an empty object {}. It is
        // reported as a missing property, not as an unexpected null.
        if (passkey == null) {
            JsonDataException exception = Util.missingProperty("passkey", "passkey", reader);
            Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
            throw exception;
        } else {
            return new PublishedPassKey(passkey);
        }
    }

    @Override
    public void toJson(JsonWriter writer, PublishedPassKey value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            writer.beginObject();
            writer.name("passkey");
            // The single key is written back with the same string adapter that fromJson uses for
            // reading.
            stringAdapter.toJson(writer, value_.getPasskey());
            writer.endObject();
        }
    }
}
