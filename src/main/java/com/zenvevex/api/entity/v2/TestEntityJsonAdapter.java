/*
 * Serializes TestEntity, whose six required properties mix single values, lists and maps of
 * DeviceCapture and of User. The JSON keys differ from the Java property names (capture holds
 * single, user_map holds gsonValueMap, and so on), and error messages carry both. Conversion of
 * elements and nested values goes to adapters the Moshi instance supplies for DeviceCapture, User
 * and their collection types. This class only dispatches keys, enforces presence and non-null
 * values, and calls the six-argument constructor.
 */
package com.zenvevex.api.entity.v2;

import java.io.IOException;

import java.util.Collections;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;




import com.zenvevex.api.entity.User;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.List;
import java.util.Map;

public final class TestEntityJsonAdapter extends JsonAdapter<TestEntity> {
  /**
   * The order gives indices 0 to 5: capture, captures, capture_map, user, user_map, users. The
   * switch cases and the JSON name in each error must stay aligned with it.
   */
  private final JsonReader.Options options;

  /**
   * Each element and collection type has its own adapter, resolved once in the constructor.
   */
  private final JsonAdapter<DeviceCapture> deviceCaptureAdapter;

  private final JsonAdapter<List<DeviceCapture>> listOfDeviceCaptureAdapter;

  /**
   * JSON object names are strings, so the map adapter turns each name into an Integer key: a name
   * such as "7" becomes key 7, and a non-numeric name fails while reading.
   */
  private final JsonAdapter<Map<Integer, DeviceCapture>> mapOfIntDeviceCaptureAdapter;

  private final JsonAdapter<User> userAdapter;

  private final JsonAdapter<Map<String, User>> mapOfStringUserAdapter;

  private final JsonAdapter<List<User>> listOfUserAdapter;

  public TestEntityJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("capture", "captures", "capture_map", "user",
        "user_map", "users");
    Intrinsics.checkNotNullExpressionValue(of, "of(...)");
    this.options = of;
    JsonAdapter<DeviceCapture> adapter = moshi.adapter(DeviceCapture.class, Collections.emptySet(), "single");
    Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
    this.deviceCaptureAdapter = adapter;
    JsonAdapter<List<DeviceCapture>> adapter2 = moshi.adapter(Types.newParameterizedType(List.class, DeviceCapture.class), Collections.emptySet(), "multiple");
    Intrinsics.checkNotNullExpressionValue(adapter2, "adapter(...)");
    this.listOfDeviceCaptureAdapter = adapter2;
    JsonAdapter<Map<Integer, DeviceCapture>> adapter3 = moshi.adapter(Types.newParameterizedType(Map.class, Integer.class, DeviceCapture.class), Collections.emptySet(), "map");
    Intrinsics.checkNotNullExpressionValue(adapter3, "adapter(...)");
    this.mapOfIntDeviceCaptureAdapter = adapter3;
    JsonAdapter<User> adapter4 = moshi.adapter(User.class, Collections.emptySet(), "gsonValue");
    Intrinsics.checkNotNullExpressionValue(adapter4, "adapter(...)");
    this.userAdapter = adapter4;
    JsonAdapter<Map<String, User>> adapter5 = moshi.adapter(Types.newParameterizedType(Map.class, String.class, User.class), Collections.emptySet(), "gsonValueMap");
    Intrinsics.checkNotNullExpressionValue(adapter5, "adapter(...)");
    this.mapOfStringUserAdapter = adapter5;
    JsonAdapter<List<User>> adapter6 = moshi.adapter(Types.newParameterizedType(List.class, User.class), Collections.emptySet(), "gsonValues");
    Intrinsics.checkNotNullExpressionValue(adapter6, "adapter(...)");
    this.listOfUserAdapter = adapter6;
  }

  @Override
  public String toString() {
    // 32 is 21 prefix characters plus 10 for TestEntity plus 1 for ')'.
    StringBuilder stringBuilder = new StringBuilder(32);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("TestEntity");
    return stringBuilder.append(')').toString();
  }

  @Override
  public TestEntity fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    // Each stays null until its key is read, so null after the loop marks an absent key.
    DeviceCapture single = null;
    List<DeviceCapture> multiple = null;
    Map<Integer, DeviceCapture> map = null;
    User gsonValue = null;
    Map<String, User> gsonValueMap = null;
    List<User> gsonValues = null;
    while (reader.hasNext()) {
      // Unknown names yield -1 and are skipped whole, including any nested arrays or objects.
      switch (reader.selectName(this.options)) {
        case -1:
        // Unknown name: skip it together with its value.
        reader.skipName();
        reader.skipValue();
        break;
        case 0: {
          DeviceCapture _result = deviceCaptureAdapter.fromJson(reader);
          if (_result == null) {
            // The message pairs the Java name single with the JSON key capture; the other cases
            // pair their names the same way.
            JsonDataException _e = Util.unexpectedNull("single", "capture", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            single = _result;
          }
          break;
        }
        case 1: {
          // An empty array is accepted and gives an empty list; only a JSON null is refused.
          List<DeviceCapture> _result = listOfDeviceCaptureAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("multiple", "captures", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            multiple = _result;
          }
          break;
        }
        case 2: {
          // Key conversion for each entry happens inside this adapter. The result is null here
          // only for a JSON null value.
          Map<Integer, DeviceCapture> _result = mapOfIntDeviceCaptureAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("map", "capture_map", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            map = _result;
          }
          break;
        }
        case 3: {
          // User parsing depends entirely on the adapter the Moshi instance has for User.
          User _result = userAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("gsonValue", "user", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            gsonValue = _result;
          }
          break;
        }
        case 4: {
          Map<String, User> _result = mapOfStringUserAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("gsonValueMap", "user_map", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            gsonValueMap = _result;
          }
          break;
        }
        case 5: {
          List<User> _result = listOfUserAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("gsonValues", "users", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            gsonValues = _result;
          }
          break;
        }
      }
    }
    reader.endObject();
    // Presence checks follow the options order, so the first missing key in that order is the one
    // reported.
    if (single == null) {
      JsonDataException _e = Util.missingProperty("single", "capture", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (multiple == null) {
      JsonDataException _e = Util.missingProperty("multiple", "captures", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (map == null) {
      JsonDataException _e = Util.missingProperty("map", "capture_map", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (gsonValue == null) {
      JsonDataException _e = Util.missingProperty("gsonValue", "user", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (gsonValueMap == null) {
      JsonDataException _e = Util.missingProperty("gsonValueMap", "user_map", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (gsonValues == null) {
      JsonDataException _e = Util.missingProperty("gsonValues", "users", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    return new TestEntity(single, multiple, map, gsonValue, gsonValueMap, gsonValues);
  }

  @Override
  public void toJson(JsonWriter writer, TestEntity value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    if (value_ == null) {
      throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
    writer.beginObject();
    writer.name("capture");
    deviceCaptureAdapter.toJson(writer, value_.getSingle());
    writer.name("captures");
    listOfDeviceCaptureAdapter.toJson(writer, value_.getMultiple());
    writer.name("capture_map");
    // Integer keys are written as JSON names, so key 7 becomes "7".
    mapOfIntDeviceCaptureAdapter.toJson(writer, value_.getMap());
    writer.name("user");
    userAdapter.toJson(writer, value_.getGsonValue());
    writer.name("user_map");
    mapOfStringUserAdapter.toJson(writer, value_.getGsonValueMap());
    writer.name("users");
    listOfUserAdapter.toJson(writer, value_.getGsonValues());
    writer.endObject();
  }
}
