/*
 * Converts CreateDeviceCaptureResponse to and from a JSON object with one required key,
 * "device_capture". Its DeviceCapture value is handled by the adapter Moshi resolves in the
 * constructor. Reading skips unknown keys and fails on a null or missing capture, and writing
 * emits just that one key.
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

public final class CreateDeviceCaptureResponseJsonAdapter extends JsonAdapter<CreateDeviceCaptureResponse> {
    private final JsonAdapter<DeviceCapture> deviceCaptureAdapter;
    /**
     * Single-entry key table: selectName gives 0 for "device_capture" and -1 for anything else.
     */
    private final JsonReader.Options options;

    public CreateDeviceCaptureResponseJsonAdapter(Moshi moshi) {
        JsonReader.Options of = JsonReader.Options.of("device_capture");
        this.options = of;
        JsonAdapter<DeviceCapture> adapter = moshi.adapter(DeviceCapture.class, Collections.emptySet(), "deviceCapture");
        this.deviceCaptureAdapter = adapter;
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(CreateDeviceCaptureResponse)";
    }

    @Override
    public CreateDeviceCaptureResponse fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        DeviceCapture deviceCapture = null;
        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            // Unknown names and their values are discarded so the reader stays aligned on the next
            // key.
            if (selectName == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                // If the key repeats, the last value read is kept.
                deviceCapture = this.deviceCaptureAdapter.fromJson(reader);
                // A JSON null is rejected here, with both names in the error.
                if (deviceCapture == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull("deviceCapture", "device_capture", reader);
                    throw unexpectedNull;
                }
            }
        }
        reader.endObject();
        // A missing key leaves deviceCapture null, which yields missingProperty after the object
        // is closed.
        if (deviceCapture != null) {
            return new CreateDeviceCaptureResponse(deviceCapture);
        }
        JsonDataException missingProperty = Util.missingProperty("deviceCapture", "device_capture", reader);
        throw missingProperty;
    }

    @Override
    public void toJson(JsonWriter jsonWriter, CreateDeviceCaptureResponse createDeviceCaptureResponse) throws IOException {
        // Null input throws; use nullSafe to allow it.
        if (createDeviceCaptureResponse != null) {
            jsonWriter.beginObject();
            jsonWriter.name("device_capture");
            this.deviceCaptureAdapter.toJson(jsonWriter, createDeviceCaptureResponse.getDeviceCapture());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
