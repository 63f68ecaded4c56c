package api.json;

import com.zenvevex.api.moshi.SetDefaultIfNull;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Types;
import com.squareup.moshi.j_2;

import app.collections.l_2;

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
    public Object fromJson(JsonReader reader) {
        l_2.f(reader, "reader");
        // Non-null tokens go straight to the delegate, whose result must not be null.
        if (reader.peek() != JsonReader.Token.NULL) {
            Object result = this.delegate.fromJson(reader);
            l_2.c(result);
            return result;
        }
        // The null token is consumed first, so the reader moves past it before the default is
        // parsed.
        reader.skipValue();
        String value = this.defaultAnnotation.value();
        // "\0" marks that no explicit default was given.
        if (l_2.a(value, "\0")) {
            value = null;
        }
        // With no explicit default: false for boolean, 0 for other primitives, "" for String, []
        // for arrays, lists and sets, {} for maps; any other type throws.
        if (value == null) {
            Type targetType = this.type;
            Class rawType = Types.getRawType(targetType);
            if (l_2.a(rawType, Boolean.TYPE) || l_2.a(rawType, Boolean.TYPE)) {
                value = "false";
            } else if (l_2.a(rawType, Byte.TYPE) || l_2.a(rawType, Byte.TYPE) || l_2.a(rawType, Character.TYPE) || l_2.a(rawType, Character.TYPE) || l_2.a(rawType, Integer.TYPE) || l_2.a(rawType, Integer.TYPE) || l_2.a(rawType, Short.TYPE) || l_2.a(rawType, Short.TYPE) || l_2.a(rawType, Double.TYPE) || l_2.a(rawType, Double.TYPE) || l_2.a(rawType, Float.TYPE) || l_2.a(rawType, Float.TYPE) || l_2.a(rawType, Long.TYPE) || l_2.a(rawType, Long.TYPE)) {
                value = "0";
            } else if (l_2.a(rawType, String.class)) {
                value = "\"\"";
            } else if (l_2.a(rawType, Object[].class) || l_2.a(rawType, List.class) || l_2.a(rawType, List.class) || l_2.a(rawType, ArrayList.class) || l_2.a(rawType, Set.class) || l_2.a(rawType, Set.class) || l_2.a(rawType, HashSet.class)) {
                value = "[]";
            } else if (l_2.a(rawType, Map.class)) {
                value = "{}";
            } else {
                throw new j_2(targetType + " is not supported for filling defaults");
            }
        }
        // The default text is parsed as JSON by the delegate, so an explicit value must be valid
        // JSON, e.g. "\"abc\"" for a string.
        Object result = this.delegate.fromJson(value);
        l_2.c(result);
        return result;
    }

    /**
     * Writing is unchanged; values, null included, go straight to the delegate.
     */
    public void toJson(JsonWriter writer, Object value) {
        l_2.f(writer, "writer");
        this.delegate.toJson(writer, value);
    }
}
