/*
 * Reads and writes DistributionJoinResponse as a JSON object whose identifier and message members
 * are both required. A single String adapter, resolved once in the constructor, handles both
 * members. fromJson collects the values while streaming, skips unknown keys and rejects an
 * explicit null at once. After the object is closed, it reports the first missing key, checking
 * identifier before message. toJson writes both keys in that order.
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

public final class DistributionJoinResponseJsonAdapter extends JsonAdapter<DistributionJoinResponse> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public DistributionJoinResponseJsonAdapter(Moshi moshi) {
        // identifier gets index 0 and message gets index 1, matching the branches in fromJson.
        JsonReader.Options of = JsonReader.Options.of(new String[]{"identifier", "message"});
        this.options = of;

        // One adapter serves both fields because both have the type String.
        JsonAdapter adapter = moshi.adapter(String.class, Collections.emptySet(), "identifier");
        this.stringAdapter = adapter;
    }

    public String toString() {
        return "GeneratedJsonAdapter(DistributionJoinResponse)";
    }

    @Override
    public DistributionJoinResponse fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        String identifier = null;
        String message = null;

        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    identifier = this.stringAdapter.fromJson(reader);
                    if (identifier == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("identifier", "identifier", reader);
                        throw unexpectedNull;
                    }
                } else if (selectName == 1) {
                    message = this.stringAdapter.fromJson(reader);
                    // An empty string is still accepted; only JSON null fails here.
                    if (message == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("message", "message", reader);
                        throw unexpectedNull;
                    }
                }
            } else {
                // Other keys are skipped together with their values, so extra fields do not fail
                // the read.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();

        // Both presence checks run after endObject. For {"message":"ok"} the error names
        // identifier, and for {"identifier":"x"} it names message.
        if (identifier == null) {
            JsonDataException missingProperty = Util.missingProperty("identifier", "identifier", reader);
            throw missingProperty;
        }
        if (message != null) {
            return new DistributionJoinResponse(identifier, message);
        }
        JsonDataException missingProperty2 = Util.missingProperty("message", "message", reader);
        throw missingProperty2;
    }

    @Override
    public void toJson(JsonWriter writer, DistributionJoinResponse value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();

        writer.name("identifier");
        this.stringAdapter.toJson(writer, value_.getIdentifier());
        writer.name("message");
        this.stringAdapter.toJson(writer, value_.getMessage());

        writer.endObject();
    }
}
