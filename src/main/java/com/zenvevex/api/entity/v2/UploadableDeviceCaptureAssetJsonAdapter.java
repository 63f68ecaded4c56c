/*
 * Converts UploadableDeviceCaptureAsset to and from a JSON object with keys id, state and
 * uploadable_url, for use by Moshi. The constructor resolves the key table and two delegate
 * adapters once. fromJson reads keys in any order into locals, skips unknown keys, and builds the
 * object only after checking that every field was present. toJson writes all three keys in a fixed
 * order. Both directions reject null: a null JSON value or a missing key raises JsonDataException,
 * and a null object passed to toJson raises NullPointerException.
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


public final class UploadableDeviceCaptureAssetJsonAdapter extends JsonAdapter<UploadableDeviceCaptureAsset> {
    /**
     * Key table matched by selectName; the position of each name (id 0, state 1, uploadable_url 2)
     * is the index the fromJson branches test.
     */
    private final JsonReader.Options options;

    /**
     * Shared by id and uploadable_url, since both are plain Strings with no qualifier annotations.
     */
    private final JsonAdapter<String> stringAdapter;

    private final JsonAdapter<UploadableDeviceCaptureAsset.State> stateAdapter;

    public UploadableDeviceCaptureAssetJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("id", "state", "uploadable_url");
        Intrinsics.checkNotNullExpressionValue(options, "of(...)");
        this.options = options;
        JsonAdapter<String> stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "id");
        Intrinsics.checkNotNullExpressionValue(stringAdapter, "adapter(...)");
        this.stringAdapter = stringAdapter;
        JsonAdapter<UploadableDeviceCaptureAsset.State> stateAdapter = moshi.adapter(UploadableDeviceCaptureAsset.State.class, Collections.emptySet(), "state");
        Intrinsics.checkNotNullExpressionValue(stateAdapter, "adapter(...)");
        this.stateAdapter = stateAdapter;
    }

    @Override
    public String toString() {
        // Capacity 50 is exactly the result's length: 21 for the prefix, 28 for the class name and
        // 1 for the closing parenthesis.
        StringBuilder sb = new StringBuilder(50);
        sb.append("GeneratedJsonAdapter(");
        sb.append("UploadableDeviceCaptureAsset");
        sb.append(')');
        return sb.toString();
    }

    @Override
    public UploadableDeviceCaptureAsset fromJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        // Each local stays null until its key is read, so null after the loop means the key never
        // appeared; a repeated key simply overwrites the earlier value.
        String str = null;
        UploadableDeviceCaptureAsset.State state = null;
        String uploadUrl = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            // An unknown key, such as an extra "size" field, is consumed together with its value
            // so the reader stays aligned on the next key.
            if (selectName == -1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else if (selectName != 0) {
                if (selectName != 1) {
                    if (selectName == 2 && (uploadUrl = this.stringAdapter.fromJson(jsonReader)) == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("uploadUrl", "uploadable_url", jsonReader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(...)");
                        throw unexpectedNull;
                    }
                } else if ((state = this.stateAdapter.fromJson(jsonReader)) == null) {
                    JsonDataException unexpectedNull2 = Util.unexpectedNull("state", "state", jsonReader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(...)");
                    throw unexpectedNull2;
                }
            } else if ((str = this.stringAdapter.fromJson(jsonReader)) == null) {
                JsonDataException unexpectedNull3 = Util.unexpectedNull("id", "id", jsonReader);
                Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(...)");
                throw unexpectedNull3;
            }
        }
        jsonReader.endObject();
        // Presence is checked in the order id, state, uploadable_url, so an object missing several
        // keys reports only the first of them; an object holding only state fails naming id.
        if (str == null) {
            JsonDataException missingProperty = Util.missingProperty("id", "id", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(...)");
            throw missingProperty;
        } else if (state == null) {
            JsonDataException missingProperty2 = Util.missingProperty("state", "state", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(...)");
            throw missingProperty2;
        } else if (uploadUrl != null) {
            return new UploadableDeviceCaptureAsset(str, state, uploadUrl);
        } else {
            JsonDataException missingProperty3 = Util.missingProperty("uploadUrl", "uploadable_url", jsonReader);
            Intrinsics.checkNotNullExpressionValue(missingProperty3, "missingProperty(...)");
            throw missingProperty3;
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, UploadableDeviceCaptureAsset uploadableDeviceCaptureAsset) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "writer");
        // Fields come from the object's getters and are written in the same order as the key
        // table; keys skipped on read are not reproduced.
        if (uploadableDeviceCaptureAsset != null) {
            jsonWriter.beginObject();
            jsonWriter.name("id");
            this.stringAdapter.toJson(jsonWriter, uploadableDeviceCaptureAsset.getId());
            jsonWriter.name("state");
            this.stateAdapter.toJson(jsonWriter, uploadableDeviceCaptureAsset.getState());
            jsonWriter.name("uploadable_url");
            this.stringAdapter.toJson(jsonWriter, uploadableDeviceCaptureAsset.getUploadUrl());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
