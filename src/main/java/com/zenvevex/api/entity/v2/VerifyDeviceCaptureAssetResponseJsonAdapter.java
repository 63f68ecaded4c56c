/*
 * Reads and writes VerifyDeviceCaptureAssetResponse as a JSON object whose keys id, verified and
 * verifiable map to the asset id and two flags. The constructor fetches a String adapter and a
 * primitive boolean adapter from Moshi once. fromJson fills boxed locals in whatever order the
 * keys arrive, skips unknown keys, then checks that all three were present before constructing the
 * response. toJson puts the getters' values back under the same three keys, and both directions
 * throw rather than accept null.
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


public final class VerifyDeviceCaptureAssetResponseJsonAdapter extends JsonAdapter<VerifyDeviceCaptureAssetResponse> {
    private final JsonReader.Options options;

    private final JsonAdapter<String> stringAdapter;
    /**
     * Built from Boolean.TYPE, the primitive boolean type, and used for both verified and
     * verifiable.
     */
    private final JsonAdapter<Boolean> booleanAdapter;

    public VerifyDeviceCaptureAssetResponseJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("id", "verified", "verifiable");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "assetId");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
        JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.TYPE, Collections.emptySet(), "hasVerified");
        Intrinsics.checkNotNullExpressionValue(booleanAdapter, "adapter(...)");
        this.booleanAdapter = booleanAdapter;
    }

    @Override
    public String toString() {
        // Capacity 54 matches the output length: 21 for the prefix, 32 for the class name and 1
        // for the closing parenthesis.
        StringBuilder sb = new StringBuilder(54);
        sb.append("GeneratedJsonAdapter(");
        sb.append("VerifyDeviceCaptureAssetResponse");
        sb.append(')');
        return sb.toString();
    }

    @Override
    public VerifyDeviceCaptureAssetResponse fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        String str = null;
        // Boxed so that null can mean the key has not been seen yet, which keeps a JSON false
        // distinct from an absent key.
        Boolean hasVerified = null;
        Boolean isVerifiable = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            // selectName returns -1 for a key outside the table, and both the name and its value,
            // however nested, are skipped.
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName != 0) {
                if (selectName != 1) {
                    // A JSON null for a present key fails at once with unexpectedNull, instead of
                    // waiting for the missing-key checks below.
                    if (selectName == 2 && (isVerifiable = this.booleanAdapter.fromJson(jsonReader)) == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("isVerifiable", "verifiable", jsonReader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(...)");
                        throw unexpectedNull;
                    }
                } else if ((hasVerified = this.booleanAdapter.fromJson(jsonReader)) == null) {
                    JsonDataException unexpectedNull2 = Util.unexpectedNull("hasVerified", "verified", jsonReader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(...)");
                    throw unexpectedNull2;
                }
            } else if ((str = this.stringAdapter.fromJson(jsonReader)) == null) {
                JsonDataException unexpectedNull3 = Util.unexpectedNull("assetId", "id", jsonReader);
                Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(...)");
                throw unexpectedNull3;
            }
        }
        jsonReader.endObject();
        // Trace for {"id":"a","verified":false}: str is "a", hasVerified is Boolean.FALSE and so
        // passes its non-null test, but isVerifiable is still null, so the error names
        // isVerifiable and verifiable.
        if (str == null) {
            JsonDataException missingProperty = Util.missingProperty("assetId", "id", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(...)");
            throw missingProperty;
        } else if (hasVerified == null) {
            JsonDataException missingProperty2 = Util.missingProperty("hasVerified", "verified", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(...)");
            throw missingProperty2;
        } else {
            // Unboxed only after the null check above, so this cannot throw.
            boolean booleanValue = hasVerified;
            if (isVerifiable != null) {
                return new VerifyDeviceCaptureAssetResponse(str, booleanValue, isVerifiable);
            }
            JsonDataException missingProperty3 = Util.missingProperty("isVerifiable", "verifiable", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty3, "missingProperty(...)");
            throw missingProperty3;
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, VerifyDeviceCaptureAssetResponse verifyDeviceCaptureAssetResponse) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // The check comes before beginObject, so a null value leaves nothing half-written on the
        // writer.
        if (verifyDeviceCaptureAssetResponse == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        }
        jsonWriter.beginObject();
        jsonWriter.name("id");
        this.stringAdapter.toJson(jsonWriter, verifyDeviceCaptureAssetResponse.getAssetId());
        jsonWriter.name("verified");
        // Boolean.valueOf boxes the getter's result because the delegate adapter is typed
        // JsonAdapter<Boolean>.
        this.booleanAdapter.toJson(jsonWriter, Boolean.valueOf(verifyDeviceCaptureAssetResponse.getHasVerified()));
        jsonWriter.name("verifiable");
        this.booleanAdapter.toJson(jsonWriter, Boolean.valueOf(verifyDeviceCaptureAssetResponse.isVerifiable()));
        jsonWriter.endObject();
    }
}
