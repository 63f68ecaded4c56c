/*
 * Decodes a value whose JSON may be null by substituting a default. Non-null input goes straight
 * to the wrapped delegate. For a null token it picks a JSON text, either the annotation's value or
 * one derived from the raw target type, and parses that text with the same delegate, so the
 * default goes through the same conversion as real input. Writing is left entirely to the
 * delegate.
 */
package api.json;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import com.zenvevex.api.moshi.SetDefaultIfNull;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Types;
import com.squareup.moshi.JsonDataException;


import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NullDefaultAdapter extends JsonAdapter<Object> {
    final SetDefaultIfNull defaultAnnotation;
    final JsonAdapter<Object> delegate;
    final Type type;

    NullDefaultAdapter(SetDefaultIfNull setDefaultIfNull, JsonAdapter<Object> delegate, Type type) {
        this.defaultAnnotation = setDefaultIfNull;
        this.delegate = delegate;
        this.type = type;
    }

    // A JSON null is replaced by the annotation's value, or by an empty value of the target type.
    public Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        if (reader.peek() != JsonReader.Token.NULL) {
            Object result = this.delegate.fromJson(reader);
            Intrinsics.checkNotNull(result);
            return result;
        }
        // The null token must be consumed so the reader is positioned after this value, because
        // the default is parsed from a separate string.
        reader.skipValue();
        String value = this.defaultAnnotation.value();
        // "\0" marks that no explicit default was given.
        if (Intrinsics.areEqual(value, "\0")) {
            value = null;
        }
        // Only primitive types, String, Object[], List, ArrayList, Set, HashSet and Map get a
        // built-in default, compared by raw class. A boxed Integer or a LinkedList, for example,
        // reaches the exception.
        if (value == null) {
            Type targetType = this.type;
            Class rawType = Types.getRawType(targetType);
            if (Intrinsics.areEqual(rawType, Boolean.TYPE) || Intrinsics.areEqual(rawType, Boolean.TYPE)) {
                value = "false";
            } else if (Intrinsics.areEqual(rawType, Byte.TYPE) || Intrinsics.areEqual(rawType, Byte.TYPE) || Intrinsics.areEqual(rawType, Character.TYPE) || Intrinsics.areEqual(rawType, Character.TYPE) || Intrinsics.areEqual(rawType, Integer.TYPE) || Intrinsics.areEqual(rawType, Integer.TYPE) || Intrinsics.areEqual(rawType, Short.TYPE) || Intrinsics.areEqual(rawType, Short.TYPE) || Intrinsics.areEqual(rawType, Double.TYPE) || Intrinsics.areEqual(rawType, Double.TYPE) || Intrinsics.areEqual(rawType, Float.TYPE) || Intrinsics.areEqual(rawType, Float.TYPE) || Intrinsics.areEqual(rawType, Long.TYPE) || Intrinsics.areEqual(rawType, Long.TYPE)) {
                value = "0";
            } else if (Intrinsics.areEqual(rawType, String.class)) {
                value = "\"\"";
            } else if (Intrinsics.areEqual(rawType, Object[].class) || Intrinsics.areEqual(rawType, List.class) || Intrinsics.areEqual(rawType, List.class) || Intrinsics.areEqual(rawType, ArrayList.class) || Intrinsics.areEqual(rawType, Set.class) || Intrinsics.areEqual(rawType, Set.class) || Intrinsics.areEqual(rawType, HashSet.class)) {
                value = "[]";
            } else if (Intrinsics.areEqual(rawType, Map.class)) {
                value = "{}";
            } else {
                throw new JsonDataException(targetType + " is not supported for filling defaults");
            }
        }
        // The default is parsed as JSON, so an annotation value of 5 on an int yields 5, and the
        // derived pair of quotes yields an empty String. A null result from the delegate fails the
        // check below.
        Object result = this.delegate.fromJson(value);
        Intrinsics.checkNotNull(result);
        return result;
    }

    public void toJson(JsonWriter writer, Object value) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        this.delegate.toJson(writer, value);
    }
}
