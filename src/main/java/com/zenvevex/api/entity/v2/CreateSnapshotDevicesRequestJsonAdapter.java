/*
 * Converts between a JSON object with five snake_case keys and a CreateSnapshotDevicesRequest,
 * using adapters fetched once from the Moshi instance in the constructor. fromJson accepts the
 * keys in any order, dispatches each known name by its index in the options table and keeps the
 * values in locals. Only after the object is closed does it check that all five were seen, and
 * then it builds the request. toJson writes the same five keys in a fixed order from the object's
 * getters. Every field is required in both directions: a JSON null or an absent key makes reading
 * fail with a JsonDataException.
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
import com.squareup.moshi.Types;

import java.util.Date;
import java.util.Map;

public final class CreateSnapshotDevicesRequestJsonAdapter extends JsonAdapter<CreateSnapshotDevicesRequest> {
  /**
   * Name table for selectName, whose order fixes the case numbers in fromJson: event_at is 0 and
   * sdk_device_states is 4. Reordering it without reordering the switch would store values in the
   * wrong fields.
   */
  private final JsonReader.Options options;

  private final JsonAdapter<Date> dateAdapter;

  private final JsonAdapter<String> stringAdapter;

  /**
   * Shared by build_environment and runtime_extras, since both have the same map type.
   */
  private final JsonAdapter<Map<String, String>> mapOfStringStringAdapter;

  /**
   * Values are read as untyped JSON, so nested objects, arrays, numbers and booleans all fit; only
   * the keys must be strings.
   */
  private final JsonAdapter<Map<String, Object>> mapOfStringAnyAdapter;

  public CreateSnapshotDevicesRequestJsonAdapter(Moshi moshi) {
    // A null Moshi is rejected. The last argument of each moshi.adapter call names the property
    // for Moshi's error messages; it is not the JSON key.
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("event_at", "event_token", "build_environment",
        "runtime_extras", "sdk_device_states");
    Intrinsics.checkNotNullExpressionValue(of, "of(...)");
    this.options = of;
    // Moshi offers no Date adapter by default, so the Moshi passed in must have one registered or
    // this lookup fails.
    JsonAdapter<Date> adapter = moshi.adapter(Date.class, Collections.emptySet(), "eventAt");
    Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
    this.dateAdapter = adapter;
    JsonAdapter<String> adapter2 = moshi.adapter(String.class, Collections.emptySet(), "eventToken");
    Intrinsics.checkNotNullExpressionValue(adapter2, "adapter(...)");
    this.stringAdapter = adapter2;
    JsonAdapter<Map<String, String>> adapter3 = moshi.adapter(Types.newParameterizedType(Map.class, String.class, String.class), Collections.emptySet(), "buildEnvironment");
    Intrinsics.checkNotNullExpressionValue(adapter3, "adapter(...)");
    this.mapOfStringStringAdapter = adapter3;
    JsonAdapter<Map<String, Object>> adapter4 = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), Collections.emptySet(), "sdkDeviceStates");
    Intrinsics.checkNotNullExpressionValue(adapter4, "adapter(...)");
    this.mapOfStringAnyAdapter = adapter4;
  }

  @Override
  public String toString() {
    // Capacity 50 is exactly the result's length: 21 characters of prefix, 28 of class name and
    // the closing parenthesis.
    StringBuilder stringBuilder = new StringBuilder(50);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("CreateSnapshotDevicesRequest");
    return stringBuilder.append(')').toString();
  }

  @Override
  public CreateSnapshotDevicesRequest fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    // Reading must start at '{'; any other token makes beginObject throw.
    reader.beginObject();
    // Each local stays null until its key is read, so null after the loop means the key never
    // appeared.
    Date eventAt = null;
    String eventToken = null;
    Map<String, String> buildEnvironment = null;
    Map<String, String> runtimeExtras = null;
    Map<String, Object> sdkDeviceStates = null;
    while (reader.hasNext()) {
      // selectName returns the name's index in options, or -1 when it is not one of the five.
      switch (reader.selectName(this.options)) {
        case -1:
        // Unknown name: skip it together with its value.
        reader.skipName();
        reader.skipValue();
        break;
        case 0: {
          Date _result = dateAdapter.fromJson(reader);
          // An explicit JSON null is rejected here, at the key, and the message carries both the
          // Java and the JSON name. A repeated key simply overwrites the earlier value.
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("eventAt", "event_at", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            eventAt = _result;
          }
          break;
        }
        case 1: {
          String _result = stringAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("eventToken", "event_token", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            eventToken = _result;
          }
          break;
        }
        case 2: {
          Map<String, String> _result = mapOfStringStringAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("buildEnvironment", "build_environment", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            buildEnvironment = _result;
          }
          break;
        }
        case 3: {
          Map<String, String> _result = mapOfStringStringAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("runtimeExtras", "runtime_extras", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            runtimeExtras = _result;
          }
          break;
        }
        case 4: {
          Map<String, Object> _result = mapOfStringAnyAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("sdkDeviceStates", "sdk_device_states", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            sdkDeviceStates = _result;
          }
          break;
        }
      }
    }
    reader.endObject();
    // Presence checks run in declaration order. If both event_at and event_token are absent, the
    // error names eventAt.
    if (eventAt == null) {
      JsonDataException _e = Util.missingProperty("eventAt", "event_at", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (eventToken == null) {
      JsonDataException _e = Util.missingProperty("eventToken", "event_token", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (buildEnvironment == null) {
      JsonDataException _e = Util.missingProperty("buildEnvironment", "build_environment", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (runtimeExtras == null) {
      JsonDataException _e = Util.missingProperty("runtimeExtras", "runtime_extras", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (sdkDeviceStates == null) {
      JsonDataException _e = Util.missingProperty("sdkDeviceStates", "sdk_device_states", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    return new CreateSnapshotDevicesRequest(eventAt, eventToken, buildEnvironment, runtimeExtras, sdkDeviceStates);
  }

  @Override
  public void toJson(JsonWriter writer, CreateSnapshotDevicesRequest value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    if (value_ == null) {
      throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
    writer.beginObject();
    writer.name("event_at");
    dateAdapter.toJson(writer, value_.getEventAt());
    writer.name("event_token");
    stringAdapter.toJson(writer, value_.getEventToken());
    writer.name("build_environment");
    mapOfStringStringAdapter.toJson(writer, value_.getBuildEnvironment());
    writer.name("runtime_extras");
    mapOfStringStringAdapter.toJson(writer, value_.getRuntimeExtras());
    writer.name("sdk_device_states");
    mapOfStringAnyAdapter.toJson(writer, value_.getSdkDeviceStates());
    writer.endObject();
  }
}
