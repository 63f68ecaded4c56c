package api.json;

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

import converter.Converters;
import converter.DateConverter;
import converter.RemoteFeatureFlagConverter;
import converter.SdkFeatureConverter;
import converter.UuidConverter;

import app.collections.l_2;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import app.text.h_2;

public final class MoshiFactory {
    public static final MoshiFactory INSTANCE = new MoshiFactory();
    /**
     * Built once in the static initializer and shared by every caller of getMoshi.
     */
    private static final Moshi moshi;

    static {
        Moshi.Builder builder = new Moshi.Builder();
        // Added before the other registrations, so its adapter wraps whatever the later factories
        // and adapters produce for an annotated type.
        builder.a(new DefaultIfNullFactory());
        builder.d(MoshiFactory::rejectUnregistered);
        builder.c(UUID.class, Converters.adapterOf(UuidConverter.INSTANCE));
        builder.c(Date.class, Converters.adapterOf(DateConverter.INSTANCE));
        builder.c(RemoteFeatureFlag.class, Converters.adapterOf(RemoteFeatureFlagConverter.INSTANCE));
        builder.c(ErrorResponse.class, new ErrorResponseJsonAdapter());
        builder.c(UploadableDeviceCaptureAsset.State.class, K6.a_2.a(UploadableDeviceCaptureAsset.State.class).d(UploadableDeviceCaptureAsset.State.Unknown));
        builder.c(SdkFeature.class, Converters.adapterOf(SdkFeatureConverter.INSTANCE));
        // DeviceAuthStatusResponse is read by its "status" field, mapping "pending" and
        // "authorized" to their subclasses.
        builder.a(K6.b_2.b(DeviceAuthStatusResponse.class, "status").c(DeviceAuthStatusResponse.Pending.class, "pending").c(DeviceAuthStatusResponse.Authorized.class, "authorized"));
        Moshi built = builder.build();
        l_2.e(built, "build(...)");
        moshi = built;
    }

    private MoshiFactory() {
    }

    // Fails fast for project types that have neither a registered nor a generated adapter.
    private static final JsonAdapter rejectUnregistered(Type type, Set annotations, Moshi moshi) {
        l_2.c(type);
        JsonClass jsonClass = (JsonClass) Types.getRawType(type).getAnnotation(JsonClass.class);
        if (jsonClass == null || !jsonClass.generateAdapter()) {
            String name = Types.getRawType(type).getName();
            l_2.e(name, "getName(...)");
            // Only names matching the "com.zenvevex." prefix fail; returning null leaves every
            // other type to the remaining adapters.
            if (h_2.J(name, "com.zenvevex.", false, 2, (Object) null)) {
                throw new IllegalStateException((Types.getRawType(type).getName() + " is not registered to moshi").toString());
            }
        }
        return null;
    }

    public final Moshi getMoshi() {
        return moshi;
    }
}
