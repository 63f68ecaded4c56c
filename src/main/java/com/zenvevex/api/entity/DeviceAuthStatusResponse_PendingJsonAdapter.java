/*
 * Reads and writes DeviceAuthStatusResponse.Pending, whose only field is the status string.
 * fromJson requires a non-null status key, skips every other key, and returns a new Pending.
 * toJson writes an object that contains only status.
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

public final class DeviceAuthStatusResponse_PendingJsonAdapter extends JsonAdapter<DeviceAuthStatusResponse.Pending> {
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public DeviceAuthStatusResponse_PendingJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // With a single option, selectName returns either 0 for status or -1 for any other key.
        JsonReader.Options options = JsonReader.Options.of("status");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "status");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
    }

    @Override
    public String toString() {
        // The capacity 54 is the exact length of
        // "GeneratedJsonAdapter(DeviceAuthStatusResponse.Pending)".
        StringBuilder sb = new StringBuilder(54);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DeviceAuthStatusResponse.Pending");
        sb.append(')');
        return sb.toString();
    }

    @Override // com.squareup.moshi.JsonAdapter
    public DeviceAuthStatusResponse.Pending fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String status = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            // Other keys are skipped along with their values, so a pending reply with extra fields
            // still parses.
            if (index == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (index == 0 && (status = this.stringAdapter.fromJson(reader)) == null) {
                JsonDataException exception = Util.unexpectedNull("status", "status", reader);
                Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                throw exception;
            }
        }
        reader.endObject();
        // After the object closes: {} fails as a missing property, while {"status":null} has
        // already failed inside the loop as an unexpected null.
        if (status != null) {
            return new DeviceAuthStatusResponse.Pending(status);
        }
        JsonDataException exception = Util.missingProperty("status", "status", reader);
        Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
        throw exception;
    }

    @Override // com.squareup.moshi.JsonAdapter
    public void toJson(JsonWriter writer, DeviceAuthStatusResponse.Pending value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null Pending is not written as JSON null. Callers must use nullSafe() for that.
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("status");
        this.stringAdapter.toJson(writer, value_.getStatus());
        writer.endObject();
    }
}
