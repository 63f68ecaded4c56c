/*
 * Maps CreateDeviceCaptureAssetResponse to and from a JSON object whose single required key
 * "asset" holds an UploadableDeviceCaptureAsset. That value is read and written by the adapter
 * Moshi resolves for its type in the constructor. fromJson ignores any other key and fails on a
 * null or absent asset.
 */
package com.zenvevex.api.entity.v2;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;



import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

public final class CreateDeviceCaptureAssetResponseJsonAdapter extends JsonAdapter<CreateDeviceCaptureAssetResponse> {
    /**
     * Key table with "asset" at index 0; selectName returns -1 for any other name.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<UploadableDeviceCaptureAsset> uploadableDeviceCaptureAssetAdapter;

    public CreateDeviceCaptureAssetResponseJsonAdapter(Moshi moshi) {
        JsonReader.Options of = JsonReader.Options.of("asset");
        this.options = of;
        JsonAdapter<UploadableDeviceCaptureAsset> adapter = moshi.adapter(UploadableDeviceCaptureAsset.class, Collections.emptySet(), "asset");
        this.uploadableDeviceCaptureAssetAdapter = adapter;
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(CreateDeviceCaptureAssetResponse)";
    }

    @Override
    public CreateDeviceCaptureAssetResponse fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        UploadableDeviceCaptureAsset uploadableDeviceCaptureAsset = null;
        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            // Unrecognised names are skipped together with their values, so extra fields are
            // tolerated.
            if (selectName == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                uploadableDeviceCaptureAsset = this.uploadableDeviceCaptureAssetAdapter.fromJson(reader);
                // A literal null is reported immediately as unexpected rather than being left for
                // the missing-key check.
                if (uploadableDeviceCaptureAsset == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull("asset", "asset", reader);
                    throw unexpectedNull;
                }
            }
        }
        reader.endObject();
        // An absent key leaves the local null, which the missing-property error reports after the
        // object is closed; a repeated key keeps the last value.
        if (uploadableDeviceCaptureAsset != null) {
            return new CreateDeviceCaptureAssetResponse(uploadableDeviceCaptureAsset);
        }
        JsonDataException missingProperty = Util.missingProperty("asset", "asset", reader);
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter jsonWriter, CreateDeviceCaptureAssetResponse createDeviceCaptureAssetResponse) throws IOException {
        // Passing null throws; wrap the adapter in nullSafe when the response may be absent.
        if (createDeviceCaptureAssetResponse != null) {
            jsonWriter.beginObject();
            jsonWriter.name("asset");
            this.uploadableDeviceCaptureAssetAdapter.toJson(jsonWriter, createDeviceCaptureAssetResponse.getAsset());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
