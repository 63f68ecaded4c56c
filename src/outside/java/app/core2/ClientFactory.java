package app.core2;

import converter.BodyConverter;

import jsonconverter.JsonConverterFactory;

import app.collections.Intrinsics;

import api.json.MoshiFactory;

public final class ClientFactory {

    public static final ClientFactory INSTANCE = new ClientFactory();

    private ClientFactory() {
    }

    /**
     * Wraps the shared Moshi instance in a JSON body converter factory; a null result from create
     * fails here.
     */
    public static final BodyConverter.Factory createClient() {
        JsonConverterFactory client = JsonConverterFactory.create(MoshiFactory.INSTANCE.getMoshi());
        Intrinsics.checkNotNullExpressionValue(client, "create(...)");
        return client;
    }
}
