/*
 * Supplies a Retrofit converter factory that reads and writes JSON bodies through the shared Moshi
 * instance from MoshiFactory. The class is a singleton with a private constructor, and its
 * not-null check throws if create returns null.
 */
package app.core2;

import retrofit2.Converter;

import retrofit2.converter.moshi.MoshiConverterFactory;

import kotlin.jvm.internal.Intrinsics;

import api.json.MoshiFactory;

public final class ClientFactory {

    public static final ClientFactory INSTANCE = new ClientFactory();

    private ClientFactory() {
    }

    public static final Converter.Factory createClient() {
        MoshiConverterFactory client = MoshiConverterFactory.create(MoshiFactory.INSTANCE.getMoshi());
        Intrinsics.checkNotNullExpressionValue(client, "create(...)");
        return client;
    }
}
