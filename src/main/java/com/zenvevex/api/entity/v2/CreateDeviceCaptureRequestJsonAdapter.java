/*
 * Translates CreateDeviceCaptureRequest to and from a JSON object of nine keys: event token, event
 * time, three optional identifying strings, revision, an optional note, a free-form device state
 * map and a list of asset ids. The constructor resolves one Moshi adapter per value type. fromJson
 * fills local variables by key index, then checks the five required ones in a fixed order before
 * building the request. toJson emits every key in table order. Conversion of UUID, Date and map
 * values is left to whatever adapters the supplied Moshi returns.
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
import com.squareup.moshi.Types;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CreateDeviceCaptureRequestJsonAdapter extends JsonAdapter<CreateDeviceCaptureRequest> {
    private final JsonAdapter<Date> dateAdapter;
    private final JsonAdapter<List<String>> listOfStringAdapter;
    private final JsonAdapter<Long> longAdapter;
    private final JsonAdapter<Map<String, Object>> mapOfStringAnyAdapter;
    /**
     * Shared by distribution_id, package_name, app_owner_name and note, the four keys that may be
     * absent or null.
     */
    private final JsonAdapter<String> nullableStringAdapter;
    private final JsonReader.Options options;
    private final JsonAdapter<UUID> uUIDAdapter;

    public CreateDeviceCaptureRequestJsonAdapter(Moshi moshi) {
        // Index positions here are the case labels in fromJson (1 is event_at, 7 is device_state),
        // so this list and the switch must change together.
        JsonReader.Options of = JsonReader.Options.of("event_token", "event_at", "distribution_id", "package_name", "app_owner_name", "revision", "note", "device_state", "asset_ids");
        this.options = of;
        JsonAdapter<UUID> adapter = moshi.adapter(UUID.class, Collections.emptySet(), "eventToken");
        this.uUIDAdapter = adapter;
        JsonAdapter<Date> adapter2 = moshi.adapter(Date.class, Collections.emptySet(), "eventAt");
        this.dateAdapter = adapter2;
        JsonAdapter<String> adapter3 = moshi.adapter(String.class, Collections.emptySet(), "distributionAccessKey");
        this.nullableStringAdapter = adapter3;
        JsonAdapter<Long> adapter4 = moshi.adapter(Long.TYPE, Collections.emptySet(), "revision");
        this.longAdapter = adapter4;
        // Types.newParameterizedType builds the Map<String, Object> type so Moshi resolves an
        // adapter for a map of arbitrary JSON values rather than for a raw Map.
        JsonAdapter<Map<String, Object>> adapter5 = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), Collections.emptySet(), "deviceState");
        this.mapOfStringAnyAdapter = adapter5;
        // Likewise builds the List<String> type used for asset_ids.
        JsonAdapter<List<String>> adapter6 = moshi.adapter(Types.newParameterizedType(List.class, String.class), Collections.emptySet(), "assetIds");
        this.listOfStringAdapter = adapter6;
    }

    @Override
    public String toString() {
        return "GeneratedJsonAdapter(CreateDeviceCaptureRequest)";
    }

    @Override
    public CreateDeviceCaptureRequest fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Null here marks a key not yet seen. The declaration order differs from the key order,
        // but each variable is bound to exactly one case.
        UUID uuid = null;
        String str = null;
        String str2 = null;
        Long l = null;
        String str3 = null;
        Map<String, Object> map = null;
        Date date = null;
        String str4 = null;
        List<String> list = null;
        while (reader.hasNext()) {
            switch (reader.selectName(this.options)) {
                // Extra keys are skipped whole, including nested objects or arrays.
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    continue;
                case 0:
                    uuid = this.uUIDAdapter.fromJson(reader);
                    // A null token raises unexpectedNull with both the property and JSON names;
                    // cases 1, 5, 7 and 8 follow the same pattern.
                    if (uuid == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("eventToken", "event_token", reader);
                        throw unexpectedNull;
                    }
                    continue;
                case 1:
                    Date fromJson = this.dateAdapter.fromJson(reader);
                    if (fromJson == null) {
                        JsonDataException unexpectedNull2 = Util.unexpectedNull("eventAt", "event_at", reader);
                        throw unexpectedNull2;
                    }
                    date = fromJson;
                    continue;
                case 2:
                    // Optional strings are stored as read, null included, and a repeated key
                    // simply overwrites the earlier value.
                    str = this.nullableStringAdapter.fromJson(reader);
                    continue;
                case 3:
                    str2 = this.nullableStringAdapter.fromJson(reader);
                    continue;
                case 4:
                    str3 = this.nullableStringAdapter.fromJson(reader);
                    continue;
                case 5:
                    Long fromJson2 = this.longAdapter.fromJson(reader);
                    if (fromJson2 == null) {
                        JsonDataException unexpectedNull3 = Util.unexpectedNull("revision", "revision", reader);
                        throw unexpectedNull3;
                    }
                    l = fromJson2;
                    continue;
                case 6:
                    str4 = this.nullableStringAdapter.fromJson(reader);
                    continue;
                case 7:
                    Map<String, Object> fromJson3 = this.mapOfStringAnyAdapter.fromJson(reader);
                    if (fromJson3 == null) {
                        JsonDataException unexpectedNull4 = Util.unexpectedNull("deviceState", "device_state", reader);
                        throw unexpectedNull4;
                    }
                    map = fromJson3;
                    continue;
                case 8:
                    List<String> fromJson4 = this.listOfStringAdapter.fromJson(reader);
                    if (fromJson4 == null) {
                        JsonDataException unexpectedNull5 = Util.unexpectedNull("assetIds", "asset_ids", reader);
                        throw unexpectedNull5;
                    }
                    list = fromJson4;
                    continue;
            }
        }
        reader.endObject();
        // Required checks run in the order token, time, revision, device state, asset ids, and
        // only the first missing one is reported: an object lacking both event_at and asset_ids
        // fails on eventAt.
        if (uuid == null) {
            JsonDataException missingProperty = Util.missingProperty("eventToken", "event_token", reader);
            throw missingProperty;
        } else if (date == null) {
            JsonDataException missingProperty2 = Util.missingProperty("eventAt", "event_at", reader);
            throw missingProperty2;
        } else if (l == null) {
            JsonDataException missingProperty3 = Util.missingProperty("revision", "revision", reader);
            throw missingProperty3;
        } else if (map == null) {
            JsonDataException missingProperty4 = Util.missingProperty("deviceState", "device_state", reader);
            throw missingProperty4;
        } else if (list != null) {
            // The argument order is token, time, distribution, package, owner, revision, note,
            // state, ids. An object with all five required keys and no optional ones produces a
            // request whose distribution, package, owner and note values are null.
            return new CreateDeviceCaptureRequest(uuid, date, str, str2, str3, l.longValue(), str4, map, list);
        } else {
            JsonDataException missingProperty5 = Util.missingProperty("assetIds", "asset_ids", reader);
            throw missingProperty5;
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, CreateDeviceCaptureRequest createDeviceCaptureRequest) throws IOException {
        // A null request throws instead of writing JSON null; wrap the adapter with nullSafe if
        // null must be accepted.
        if (createDeviceCaptureRequest != null) {
            jsonWriter.beginObject();
            jsonWriter.name("event_token");
            this.uUIDAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getEventToken());
            jsonWriter.name("event_at");
            this.dateAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getEventAt());
            jsonWriter.name("distribution_id");
            this.nullableStringAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getDistributionAccessKey());
            jsonWriter.name("package_name");
            this.nullableStringAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getPackageName());
            jsonWriter.name("app_owner_name");
            this.nullableStringAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getAppOwnerName());
            jsonWriter.name("revision");
            // The primitive revision is boxed with Long.valueOf to fit the Long adapter.
            this.longAdapter.toJson(jsonWriter, Long.valueOf(createDeviceCaptureRequest.getRevision()));
            jsonWriter.name("note");
            this.nullableStringAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getNote());
            jsonWriter.name("device_state");
            // The map and list from the getters are handed straight to their adapters, which write
            // each entry or element.
            this.mapOfStringAnyAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getDeviceState());
            jsonWriter.name("asset_ids");
            this.listOfStringAdapter.toJson(jsonWriter, createDeviceCaptureRequest.getAssetIds());
            jsonWriter.endObject();
            return;
        }
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
}
