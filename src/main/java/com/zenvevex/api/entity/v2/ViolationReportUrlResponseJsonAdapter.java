/*
 * Converts ViolationReportUrlResponse to and from a JSON object with the single key url. fromJson
 * scans the object, keeps the url string and ignores every other key, then constructs the response
 * only if url was found. toJson writes exactly that one key. A null JSON value, a missing url or a
 * null object to write all end in exceptions rather than a partial result.
 */
package com.zenvevex.api.entity.v2;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;


public final class ViolationReportUrlResponseJsonAdapter extends JsonAdapter<ViolationReportUrlResponse> {
    private final JsonReader.Options options;

    private final JsonAdapter<String> stringAdapter;

    public ViolationReportUrlResponseJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("url");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "url");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
    }

    @Override
    public String toString() {
        // Capacity 48 is the exact output length: 21 for the prefix, 26 for the class name and 1
        // for the parenthesis.
        StringBuilder sb = new StringBuilder(48);
        sb.append("GeneratedJsonAdapter(");
        sb.append("ViolationReportUrlResponse");
        sb.append(')');
        return sb.toString();
    }

    @Override
    public ViolationReportUrlResponse fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        // Stays null until the url key is read; if url appears twice, the last value wins.
        String str = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName == 0 && (str = this.stringAdapter.fromJson(jsonReader)) == null) {
                JsonDataException unexpectedNull = Util.unexpectedNull("url", "url", jsonReader);
                Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(...)");
                throw unexpectedNull;
            }
        }
        jsonReader.endObject();
        // For {"url":"u","extra":[1,2]} the extra array is skipped and the result holds "u"; for
        // {} str is still null and missingProperty is thrown.
        if (str != null) {
            return new ViolationReportUrlResponse(str);
        }
        JsonDataException missingProperty = Util.missingProperty("url", "url", jsonReader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(...)");
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter jsonWriter, ViolationReportUrlResponse violationReportUrlResponse) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        if (violationReportUrlResponse != null) {
            jsonWriter.beginObject();
            jsonWriter.name("url");
            this.stringAdapter.toJson(jsonWriter, violationReportUrlResponse.getUrl());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
