/*
 * Converts LoginResponse objects to and from JSON objects with the keys api_token, name and user,
 * handing each value to an adapter that Moshi supplies when the adapter is built. fromJson reads
 * the keys in any order into locals and rejects an explicit null for api_token or user. It then
 * builds the object with the plain three-argument constructor, or, when name was absent, with a
 * defaults constructor that it looks up by reflection and caches in constructorRef. toJson always
 * writes all three keys in a fixed order.
 */
package com.zenvevex.api.entity.v1;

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

import java.lang.reflect.Constructor;

public final class LoginResponseJsonAdapter extends JsonAdapter<LoginResponse> {

    public LoginResponseJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // The order here fixes the indexes selectName returns: 0 for api_token, 1 for name and 2
        // for user. The switch in fromJson depends on this order.
        this.options = JsonReader.Options.of("api_token", "name", "user");
        this.stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "apiToken");
        this.nullableStringAdapter = moshi.adapter(String.class, Collections.emptySet(), "name");
        this.userAdapter = moshi.adapter(User.class, Collections.emptySet(), "user");
    }

    // Cached constructor that fills in default values for absent properties
    private volatile Constructor<LoginResponse> constructorRef;

    private final JsonReader.Options options;

    private final JsonAdapter<String> stringAdapter;

    private final JsonAdapter<String> nullableStringAdapter;

    private final JsonAdapter<User> userAdapter;

    @Override
    public String toString() {
        // 35 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 13 for
        // "LoginResponse" and 1 for the closing parenthesis.
        StringBuilder builder = new StringBuilder(35);
        return builder.append("GeneratedJsonAdapter(").append("LoginResponse").append(')').toString();
    }

    @Override
    public LoginResponse fromJson(JsonReader reader) throws IOException {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            // All bits start set. Each optional property that appears clears its bit, so the final
            // value records which properties still need their defaults.
            int mask = -1;
            String apiToken = null;
            String name = null;
            User user = null;
            reader.beginObject();

            while (reader.hasNext()) {
                // A key that is not in options gives -1. If a key is repeated, it is read again
                // and its later value replaces the earlier one.
                int index = reader.selectName(options);
                switch (index) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        apiToken = stringAdapter.fromJson(reader);
                        if (apiToken == null) {
                            // Only an explicit JSON null reaches this check. An absent key is
                            // reported after the loop as a missing property instead.
                            JsonDataException exception = Util.unexpectedNull("apiToken", "api_token", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }

                        break;
                    case 1:
                        name = nullableStringAdapter.fromJson(reader);
                        // -3 is ~2, which clears bit 1 for name. This happens even when the value
                        // read is null, so an explicit "name": null is passed on as null rather
                        // than replaced by the default.
                        mask &= -3;
                        break;
                    case 2:
                        user = userAdapter.fromJson(reader);
                        if (user == null) {
                            JsonDataException exception = Util.unexpectedNull("user", "user", reader);
                            Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(...)");
                            throw exception;
                        }

                }
            }

            reader.endObject();
            // Worked case: when name is present, the mask is -1 & -3 = -3, so every argument is
            // known and the ordinary constructor is used without reflection.
            if (mask == -3) {
                if (apiToken == null) {
                    JsonDataException exception = Util.missingProperty("apiToken", "api_token", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                } else if (user == null) {
                    JsonDataException exception = Util.missingProperty("user", "user", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                } else {
                    return new LoginResponse(apiToken, name, user);
                }
            } else {
                // This branch is reached when name never appeared and the mask is still -1, so
                // LoginResponse's own default for name has to be applied.
                Constructor localConstructor = constructorRef;
                if (localConstructor == (Constructor)null) {
                    // The defaults constructor takes the three properties, an int bit mask and a
                    // marker parameter. The volatile field lets other threads reuse the
                    // constructor once it is found, and concurrent first calls may each do the
                    // lookup.
                    localConstructor = LoginResponse.class.getDeclaredConstructor(String.class, String.class, User.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
                    Intrinsics.checkNotNullExpressionValue(localConstructor, "also(...)");
                    constructorRef = localConstructor;
                }

                Object instance;
                if (apiToken == null) {
                    JsonDataException exception = Util.missingProperty("apiToken", "api_token", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                } else if (user == null) {
                    JsonDataException exception = Util.missingProperty("user", "user", reader);
                    Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(...)");
                    throw exception;
                } else {
                    // The mask still has bit 1 set, which under Kotlin's default-argument
                    // convention asks for name's default. The marker slot is null.
                    instance = localConstructor.newInstance(apiToken, name, user, mask, (Object)null);
                    Intrinsics.checkNotNullExpressionValue(instance, "newInstance(...)");
                    return (LoginResponse)instance;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the same throwable unchanged, so a JsonDataException or a
            // reflection exception reaches the caller as it is.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter writer, LoginResponse value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (value_ == null) {
            throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
        } else {
            writer.beginObject();
            writer.name("api_token");
            stringAdapter.toJson(writer, value_.getApiToken());
            writer.name("name");
            // A null name is still passed to the adapter, which writes a JSON null. Whether the
            // key then appears in the output depends on the writer's serializeNulls setting.
            nullableStringAdapter.toJson(writer, value_.getName());
            writer.name("user");
            userAdapter.toJson(writer, value_.getUser());
            writer.endObject();
        }
    }

    // Rethrows any throwable without having to declare checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown unchanged while the
        // compiler treats it as unchecked. The RuntimeException return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
