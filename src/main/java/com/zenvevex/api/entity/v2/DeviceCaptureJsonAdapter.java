/*
 * Reads and writes a DeviceCapture as a JSON object with the keys id, url and created_at, all
 * three required. fromJson gathers the values in any key order, skipping unknown keys, then checks
 * that each is present and calls the three-argument constructor. toJson writes the getters back
 * under the same keys.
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

import java.util.Date;

public final class DeviceCaptureJsonAdapter extends JsonAdapter<DeviceCapture> {
  /**
   * Indices 0 to 2 follow this order (id, url, created_at) and must match the switch cases.
   */
  private final JsonReader.Options options;

  /**
   * Used for both id and url.
   */
  private final JsonAdapter<String> stringAdapter;

  private final JsonAdapter<Date> dateAdapter;

  public DeviceCaptureJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("id", "url", "created_at");
    Intrinsics.checkNotNullExpressionValue(of, "of(...)");
    this.options = of;
    JsonAdapter<String> adapter = moshi.adapter(String.class, Collections.emptySet(), "id");
    Intrinsics.checkNotNullExpressionValue(adapter, "adapter(...)");
    this.stringAdapter = adapter;
    // The Moshi instance must have a Date adapter registered, because Moshi supplies none by
    // default.
    JsonAdapter<Date> adapter2 = moshi.adapter(Date.class, Collections.emptySet(), "createdAt");
    Intrinsics.checkNotNullExpressionValue(adapter2, "adapter(...)");
    this.dateAdapter = adapter2;
  }

  @Override
  public String toString() {
    // 35 is 21 for the prefix, 13 for DeviceCapture and 1 for ')'.
    StringBuilder stringBuilder = new StringBuilder(35);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("DeviceCapture");
    return stringBuilder.append(')').toString();
  }

  @Override
  public DeviceCapture fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    String id = null;
    String url = null;
    Date createdAt = null;
    // The loop runs once per name in the object. A key repeated in the input is read twice, and
    // the later value is kept.
    while (reader.hasNext()) {
      switch (reader.selectName(this.options)) {
        case -1:
        // Unknown name: skip it together with its value.
        reader.skipName();
        reader.skipValue();
        break;
        case 0: {
          String _result = stringAdapter.fromJson(reader);
          // A key present with the value null fails here; an absent key is caught after the loop
          // instead.
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("id", "id", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            id = _result;
          }
          break;
        }
        case 1: {
          String _result = stringAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("url", "url", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            url = _result;
          }
          break;
        }
        case 2: {
          Date _result = dateAdapter.fromJson(reader);
          if (_result == null) {
            JsonDataException _e = Util.unexpectedNull("createdAt", "created_at", reader);
            Intrinsics.checkNotNullExpressionValue(_e, "unexpectedNull(...)");
            throw _e;
          } else {
            createdAt = _result;
          }
          break;
        }
      }
    }
    reader.endObject();
    // Checks run in the order id, url, createdAt, so the first absent one in that order is the one
    // reported.
    if (id == null) {
      JsonDataException _e = Util.missingProperty("id", "id", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (url == null) {
      JsonDataException _e = Util.missingProperty("url", "url", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    if (createdAt == null) {
      JsonDataException _e = Util.missingProperty("createdAt", "created_at", reader);
      Intrinsics.checkNotNullExpressionValue(_e, "missingProperty(...)");
      throw _e;
    }
    return new DeviceCapture(id, url, createdAt);
  }

  @Override
  public void toJson(JsonWriter writer, DeviceCapture value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // Callers that may pass null must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }
    writer.beginObject();
    writer.name("id");
    stringAdapter.toJson(writer, value_.getId());
    writer.name("url");
    stringAdapter.toJson(writer, value_.getUrl());
    writer.name("created_at");
    dateAdapter.toJson(writer, value_.getCreatedAt());
    writer.endObject();
  }
}
