/*
 * Builds one shared Moshi instance in the static initializer and hands it out through getMoshi. It
 * registers the null-default factory, adapters for UUID, Date, feature flags, error responses and
 * SDK features, an enum adapter with an unknown fallback, and a polymorphic adapter for device
 * auth status. It then adds a last-resort factory that rejects project classes without a generated
 * adapter.
 */
package api.json;

import kotlin.jvm.internal.Intrinsics;

import com.zenvevex.api.entity.DeviceAuthStatusResponse;
import com.zenvevex.api.entity.ErrorResponse;
import com.zenvevex.api.entity.ErrorResponseJsonAdapter;
import com.zenvevex.api.entity.RemoteFeatureFlag;
import com.zenvevex.api.entity.v1.SdkFeature;
import com.zenvevex.api.entity.v2.UploadableDeviceCaptureAsset;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonClass;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.adapters.EnumJsonAdapter;
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory;

import converter.Converters;
import converter.DateConverter;
import converter.RemoteFeatureFlagConverter;
import converter.SdkFeatureConverter;
import converter.UuidConverter;


import java.lang.reflect.Type;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public final class MoshiFactory {
    public static final MoshiFactory INSTANCE = new MoshiFactory();
    private static final Moshi moshi;

    static {
        Moshi.Builder builder = new Moshi.Builder();
        // Added before the other factories so it sees @SetDefaultIfNull first and can remove it
        // before delegating to the rest.
        builder.add(new DefaultIfNullFactory());
        // addLast places this after every factory registered with add, so it only sees types that
        // none of those claimed.
        builder.addLast(MoshiFactory::rejectUnregistered);
        builder.add(UUID.class, Converters.adapterOf(UuidConverter.INSTANCE));
        builder.add(Date.class, Converters.adapterOf(DateConverter.INSTANCE));
        builder.add(RemoteFeatureFlag.class, Converters.adapterOf(RemoteFeatureFlagConverter.INSTANCE));
        builder.add(ErrorResponse.class, new ErrorResponseJsonAdapter());
        // Unrecognized state names decode to State.Unknown instead of failing.
        builder.add(UploadableDeviceCaptureAsset.State.class, EnumJsonAdapter.create(UploadableDeviceCaptureAsset.State.class).withUnknownFallback(UploadableDeviceCaptureAsset.State.Unknown));
        builder.add(SdkFeature.class, Converters.adapterOf(SdkFeatureConverter.INSTANCE));
        // The "status" field picks the subtype: "pending" decodes to Pending and "authorized"
        // decodes to Authorized.
        builder.add(PolymorphicJsonAdapterFactory.of(DeviceAuthStatusResponse.class, "status").withSubtype(DeviceAuthStatusResponse.Pending.class, "pending").withSubtype(DeviceAuthStatusResponse.Authorized.class, "authorized"));
        Moshi built = builder.build();
        Intrinsics.checkNotNullExpressionValue(built, "build(...)");
        moshi = built;
    }

    private MoshiFactory() {
    }

    // Fails fast for project types that have neither a registered nor a generated adapter.
    private static final JsonAdapter rejectUnregistered(Type type, Set annotations, Moshi moshi) {
        Intrinsics.checkNotNull(type);
        // The raw class is checked, so a parameterized type such as List<Foo> is judged by
        // java.util.List, which has no JsonClass and no matching prefix, and null is returned.
        JsonClass jsonClass = (JsonClass) Types.getRawType(type).getAnnotation(JsonClass.class);
        if (jsonClass == null || !jsonClass.generateAdapter()) {
            String name = Types.getRawType(type).getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // Only names matching the "com.zenvevex." prefix fail; returning null leaves every
            // other type to the remaining adapters.
            if (name.startsWith("com.zenvevex.")) {
                throw new IllegalStateException((Types.getRawType(type).getName() + " is not registered to moshi").toString());
            }
        }
        return null;
    }

    public final Moshi getMoshi() {
        return moshi;
    }
}
