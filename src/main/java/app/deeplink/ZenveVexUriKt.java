/*
 * Recognizes, normalizes and parses the app's deep-link URIs. isZenveVexUri decides whether a URI
 * belongs to the app. normalizeUri rewrites user, organization and short distribution paths into
 * one canonical shape. The two parse methods run normalizeUri first, then read fixed segment
 * positions of that shape into BinaryLink or InstallLink values, returning null for anything else.
 * createViewIntent wraps a URI in a view intent aimed at this app's own package. The methods keep
 * no state; host patterns and the API endpoint come from App.
 */
package app.deeplink;

import kotlin.jvm.internal.Intrinsics;

import app.android.PackageManagerKt;

import identity.BinaryLink;
import identity.BinaryListArgs;
import identity.DistributionKey;
import identity.InstallLink;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenvevex.App;


import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class ZenveVexUriKt {
    /**
     * True only when the first path segment is exactly "distributions"; a URI with no path
     * segments yields false.
     */
    public static final boolean isDistributionUri(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        List<String> pathSegments = uri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments, "getPathSegments(...)");
        return Intrinsics.areEqual(CollectionsKt.getOrNull(pathSegments, 0), "distributions");
    }

    /**
     * Accepts an https URI whose host fully matches any supported hostname pattern. It also
     * accepts a URI of any scheme whose full string starts with the API endpoint, compared
     * case-sensitively. A URI without a host is rejected before either test.
     */
    public static final boolean isZenveVexUri(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        if (Intrinsics.areEqual(uri.getScheme(), "https")) {
            List<Pattern> hostnamePatterns = App.getSupportedHostnamePatterns();
            Intrinsics.checkNotNullExpressionValue(hostnamePatterns, "getSupportedHostnamePatterns(...)");
            List<Pattern> patterns = hostnamePatterns;
            // An empty pattern list skips the host loop and leaves only the endpoint prefix test.
            if (!Objects.nonNull(patterns) || !patterns.isEmpty()) {
                for (Pattern pattern : patterns) {
                    if (pattern.matcher(host).matches()) {
                        return true;
                    }
                }
            }
        }
        String uriString = uri.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
        String apiEndpoint = App.getApiEndpoint();
        Intrinsics.checkNotNullExpressionValue(apiEndpoint, "getApiEndpoint(...)");
        return StringsKt.startsWith(uriString, apiEndpoint, false);
    }

    /**
     * Works on a mutable copy of the path segments and builds a new URI only when a rewrite
     * applies; buildUpon carries the query and fragment over. A URI with an empty path or an
     * unrecognized first segment is returned as is.
     */
    public static final Uri normalizeUri(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        List<String> pathSegments = uri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments, "getPathSegments(...)");
        List segments = CollectionsKt.toMutableList(pathSegments);
        String firstSegment = (String) CollectionsKt.getOrNull(segments, 0);
        if (firstSegment != null) {
            // Switch on the first path segment: "organizations", "distributions" or "users"
            int hashCode = firstSegment.hashCode();
            if (hashCode != -2108114528) {
                if (hashCode == -1757314449) {
                    if (!firstSegment.equals("distributions")) {
                        return uri;
                    }
                    // A bare key such as distributions/abc gains a trailing segment and becomes
                    // distributions/abc/install. Longer distribution paths are rebuilt with their
                    // segments unchanged.
                    if (segments.size() == 2) {
                        segments.add("install");
                    }
                    Uri normalized = uri.buildUpon().path(CollectionsKt.joinToString(segments, "/", "", "", -1, "...", null)).build();
                    Intrinsics.checkNotNull(normalized);
                    return normalized;
                }
                if (hashCode != 111578632 || !firstSegment.equals("users")) {
                    return uri;
                }
            } else if (!firstSegment.equals("organizations")) {
                return uri;
            }
            // User and organization paths are rewritten to the platform-scoped organization form
            segments.set(0, "organizations");
            // The platform pair is inserted only when absent, so an already normalized path is not
            // altered twice. Example: users/org1/apps/app1 becomes
            // organizations/org1/platforms/android/apps/app1.
            if (!Intrinsics.areEqual(CollectionsKt.getOrNull(segments, 2), "platforms")) {
                segments.addAll(2, CollectionsKt.mutableListOf("platforms", "android"));
            }
            // The rewrite is kept only when an apps segment lands at index 4. Otherwise, as for
            // users/org1 alone, which becomes organizations/org1/platforms/android with nothing at
            // index 4, the original URI is returned untouched.
            if (Intrinsics.areEqual(CollectionsKt.getOrNull(segments, 4), "apps")) {
                Uri normalizedApp = uri.buildUpon().path(CollectionsKt.joinToString(segments, "/", "", "", -1, "...", null)).build();
                Intrinsics.checkNotNull(normalizedApp);
                return normalizedApp;
            }
        }
        return uri;
    }

    /**
     * Reads the layout organizations/{org}/platforms/android/apps/{app}, optionally followed by
     * binaries/{id}, from the normalized URI. It returns null at the first segment that does not
     * fit.
     */
    public static final BinaryLink parseBinaryUri(Uri uri) {
        Integer parsedId;
        Integer binaryId;
        Intrinsics.checkNotNullParameter(uri, "<this>");
        Uri normalizeUri = normalizeUri(uri);
        if (isDistributionUri(normalizeUri)) {
            return null;
        }
        List<String> pathSegments = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments, "getPathSegments(...)");
        if (!Intrinsics.areEqual(CollectionsKt.getOrNull(pathSegments, 0), "organizations")) {
            return null;
        }
        List<String> pathSegments2 = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments2, "getPathSegments(...)");
        String organizationName = CollectionsKt.getOrNull(pathSegments2, 1);
        if (organizationName == null) {
            return null;
        }
        List<String> pathSegments3 = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments3, "getPathSegments(...)");
        if (!Intrinsics.areEqual(CollectionsKt.getOrNull(pathSegments3, 2), "platforms")) {
            return null;
        }
        List<String> pathSegments4 = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments4, "getPathSegments(...)");
        if (!Intrinsics.areEqual(CollectionsKt.getOrNull(pathSegments4, 3), "android")) {
            return null;
        }
        List<String> pathSegments5 = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments5, "getPathSegments(...)");
        if (!Intrinsics.areEqual(CollectionsKt.getOrNull(pathSegments5, 4), "apps")) {
            return null;
        }
        List<String> pathSegments6 = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments6, "getPathSegments(...)");
        String appId = CollectionsKt.getOrNull(pathSegments6, 5);
        if (appId == null) {
            return null;
        }
        List<String> pathSegments7 = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments7, "getPathSegments(...)");
        // The binary id is optional. For example, apps/app1/binaries/42 gives 42, while a missing
        // id or a non-numeric one such as binaries/abc gives -1.
        if (Intrinsics.areEqual(CollectionsKt.getOrNull(pathSegments7, 6), "binaries")) {
            List<String> pathSegments8 = normalizeUri.getPathSegments();
            Intrinsics.checkNotNullExpressionValue(pathSegments8, "getPathSegments(...)");
            String binarySegment = CollectionsKt.getOrNull(pathSegments8, 7);
            if (binarySegment != null) {
                parsedId = StringsKt.toIntOrNull(binarySegment);
                binaryId = parsedId;
                return new BinaryLink(new BinaryListArgs(organizationName, appId), binaryId != null ? binaryId.intValue() : -1);
            }
        }
        parsedId = null;
        binaryId = parsedId;
        return new BinaryLink(new BinaryListArgs(organizationName, appId), binaryId != null ? binaryId.intValue() : -1);
    }

    /**
     * Only the segment right after distributions is read, so distributions/abc/install yields key
     * abc and a bare distributions path yields null.
     */
    public static final InstallLink parseDistributionUri(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        Uri normalizeUri = normalizeUri(uri);
        if (!isDistributionUri(normalizeUri)) {
            return null;
        }
        List<String> pathSegments = normalizeUri.getPathSegments();
        Intrinsics.checkNotNullExpressionValue(pathSegments, "getPathSegments(...)");
        String distributionKey = CollectionsKt.getOrNull(pathSegments, 1);
        if (distributionKey == null) {
            return null;
        }
        return new InstallLink(new DistributionKey(distributionKey));
    }

    /**
     * The intent carries the view action and this app's package name, so it can only target this
     * app's own activities.
     */
    public static final Intent createViewIntent(Uri uri, Context context) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        Intrinsics.checkNotNullExpressionValue(packageManager, "getPackageManager(...)");
        // Only hand out the intent when an activity of this app resolves it
        return PackageManagerKt.resolveActivityCompat(packageManager, intent, 65536) != null ? intent : null;
    }
}
