package app.deeplink;

import kotlin.jvm.internal.Intrinsics;

import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;


import contractutil.ContractMappers;

public final class DeepLinkKt {
    /**
     * Wraps the mapper so that each Uri it produces is kept only if it is a ZenveVex URI, and is
     * then normalized. Any other result becomes null.
     */
    public static final <T> ActivityResultContract<T, Uri> mapZenveVexUris(ActivityResultContract<T, Uri> mapper) {
        Intrinsics.checkNotNullParameter(mapper, "<this>");
        return ContractMappers.mapResult(mapper, DeepLinkKt::toNormalizedZenveVexUri);
    }

    // Keeps only ZenveVex URIs and brings them into their normalized form
    private static final Uri toNormalizedZenveVexUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A foreign URI is turned into null here, not passed through, so callers never receive a
        // link outside ZenveVex.
        if (!ZenveVexUriKt.isZenveVexUri(uri)) {
            uri = null;
        }
        return uri != null ? ZenveVexUriKt.normalizeUri(uri) : null;
    }
}
