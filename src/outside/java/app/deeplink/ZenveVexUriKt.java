package app.deeplink;

import app.android.PackageManagerKt;

import links.BinaryLink;
import links.BinaryListArgs;
import links.DistributionKey;
import links.InstallLink;

import collectionutil.CollectionUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenvevex.App;

import app.collections.NullChecks;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import app.text.IncludedContentBinding;

public final class ZenveVexUriKt {
    /**
     * True only when the first path segment is exactly "distributions". An empty path gives false.
     */
    public static final boolean isDistributionUri(Uri uri) {
        NullChecks.checkParameterNotNull(uri, "<this>");
        List<String> pathSegments = uri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments, "getPathSegments(...)");
        return NullChecks.areEqual(CollectionUtils.getOrNull(pathSegments, 0), "distributions");
    }

    /**
     * A URI with no host is rejected before either check. Hostname patterns are tried only for
     * https. Any scheme can still pass through the API endpoint prefix check below.
     */
    public static final boolean isZenveVexUri(Uri uri) {
        NullChecks.checkParameterNotNull(uri, "<this>");
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        if (NullChecks.areEqual(uri.getScheme(), "https")) {
            List<Pattern> hostnamePatterns = App.getSupportedHostnamePatterns();
            NullChecks.checkValueNotNull(hostnamePatterns, "getSupportedHostnamePatterns(...)");
            List<Pattern> patterns = hostnamePatterns;
            if (!Objects.nonNull(patterns) || !patterns.isEmpty()) {
                for (Pattern pattern : patterns) {
                    if (pattern.matcher(host).matches()) {
                        return true;
                    }
                }
            }
        }
        String uriString = uri.toString();
        NullChecks.checkValueNotNull(uriString, "toString(...)");
        String apiEndpoint = App.getApiEndpoint();
        NullChecks.checkValueNotNull(apiEndpoint, "getApiEndpoint(...)");
        // Compares the full URI string against the endpoint as a prefix, so the query and path
        // count too.
        return IncludedContentBinding.startsWith(uriString, apiEndpoint, false, 2, null);
    }

    /**
     * Only the path is rewritten. buildUpon keeps the scheme, authority, query and fragment. Paths
     * that need no rewrite come back as the same instance.
     */
    public static final Uri normalizeUri(Uri uri) {
        NullChecks.checkParameterNotNull(uri, "<this>");
        List<String> pathSegments = uri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments, "getPathSegments(...)");
        List segments = CollectionUtils.toMutableList(pathSegments);
        String firstSegment = (String) CollectionUtils.getOrNull(segments, 0);
        if (firstSegment != null) {
            // Switch on the first path segment: "organizations", "distributions" or "users"
            int hashCode = firstSegment.hashCode();
            // The hash codes only pre-select a branch. The equals check in each branch still
            // decides, because different strings can share a hash.
            if (hashCode != -2108114528) {
                if (hashCode == -1757314449) {
                    if (!firstSegment.equals("distributions")) {
                        return uri;
                    }
                    // Only a bare key gets the suffix. For example, /distributions/abc becomes
                    // distributions/abc/install, while /distributions/abc/x is left alone apart
                    // from the rejoin.
                    if (segments.size() == 2) {
                        segments.add("install");
                    }
                    Uri normalized = uri.buildUpon().path(CollectionUtils.joinToString(segments, "/", null, null, 0, null, null, 62, null)).build();
                    NullChecks.checkNotNull(normalized);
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
            // For example, [users, acme, apps, app1] becomes [organizations, acme, platforms,
            // android, apps, app1].
            if (!NullChecks.areEqual(CollectionUtils.getOrNull(segments, 2), "platforms")) {
                segments.addAll(2, CollectionUtils.mutableListOf("platforms", "android"));
            }
            // If index 4 is not "apps" after the insert, the rewritten segments are dropped and
            // the original uri is returned.
            if (NullChecks.areEqual(CollectionUtils.getOrNull(segments, 4), "apps")) {
                Uri normalizedApp = uri.buildUpon().path(CollectionUtils.joinToString(segments, "/", null, null, 0, null, null, 62, null)).build();
                NullChecks.checkNotNull(normalizedApp);
                return normalizedApp;
            }
        }
        return uri;
    }

    /**
     * Accepts only organizations/{org}/platforms/android/apps/{app}, after normalization, and
     * returns null otherwise. For example, /users/acme/apps/app1/binaries/12 gives org acme, app
     * app1 and binary 12.
     */
    public static final BinaryLink parseBinaryUri(Uri uri) {
        Integer parsedId;
        Integer binaryId;
        NullChecks.checkParameterNotNull(uri, "<this>");
        Uri normalizeUri = normalizeUri(uri);
        // Distribution links are handled by parseDistributionUri and never yield a BinaryLink.
        if (isDistributionUri(normalizeUri)) {
            return null;
        }
        List<String> pathSegments = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments, "getPathSegments(...)");
        if (!NullChecks.areEqual(CollectionUtils.getOrNull(pathSegments, 0), "organizations")) {
            return null;
        }
        List<String> pathSegments2 = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments2, "getPathSegments(...)");
        String organizationName = CollectionUtils.getOrNull(pathSegments2, 1);
        if (organizationName == null) {
            return null;
        }
        List<String> pathSegments3 = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments3, "getPathSegments(...)");
        if (!NullChecks.areEqual(CollectionUtils.getOrNull(pathSegments3, 2), "platforms")) {
            return null;
        }
        List<String> pathSegments4 = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments4, "getPathSegments(...)");
        if (!NullChecks.areEqual(CollectionUtils.getOrNull(pathSegments4, 3), "android")) {
            return null;
        }
        List<String> pathSegments5 = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments5, "getPathSegments(...)");
        if (!NullChecks.areEqual(CollectionUtils.getOrNull(pathSegments5, 4), "apps")) {
            return null;
        }
        List<String> pathSegments6 = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments6, "getPathSegments(...)");
        String appId = CollectionUtils.getOrNull(pathSegments6, 5);
        if (appId == null) {
            return null;
        }
        List<String> pathSegments7 = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments7, "getPathSegments(...)");
        if (NullChecks.areEqual(CollectionUtils.getOrNull(pathSegments7, 6), "binaries")) {
            List<String> pathSegments8 = normalizeUri.getPathSegments();
            NullChecks.checkValueNotNull(pathSegments8, "getPathSegments(...)");
            String binarySegment = CollectionUtils.getOrNull(pathSegments8, 7);
            if (binarySegment != null) {
                parsedId = IncludedContentBinding.toIntOrNull(binarySegment);
                binaryId = parsedId;
                // A segment that is not an integer, such as "latest", gives -1 rather than null.
                return new BinaryLink(new BinaryListArgs(organizationName, appId), binaryId != null ? binaryId.intValue() : -1);
            }
        }
        parsedId = null;
        binaryId = parsedId;
        // With no "binaries" segment the link still points at the app, with binary id -1.
        return new BinaryLink(new BinaryListArgs(organizationName, appId), binaryId != null ? binaryId.intValue() : -1);
    }

    public static final InstallLink parseDistributionUri(Uri uri) {
        NullChecks.checkParameterNotNull(uri, "<this>");
        Uri normalizeUri = normalizeUri(uri);
        if (!isDistributionUri(normalizeUri)) {
            return null;
        }
        List<String> pathSegments = normalizeUri.getPathSegments();
        NullChecks.checkValueNotNull(pathSegments, "getPathSegments(...)");
        // Normalization only appends "install", so the key stays at index 1. A bare /distributions
        // path has no key and gives null.
        String distributionKey = CollectionUtils.getOrNull(pathSegments, 1);
        if (distributionKey == null) {
            return null;
        }
        return new InstallLink(new DistributionKey(distributionKey));
    }

    public static final Intent createViewIntent(Uri uri, Context context) {
        NullChecks.checkParameterNotNull(uri, "<this>");
        NullChecks.checkParameterNotNull(context, "context");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Restricting the package stops the intent from resolving to another app such as a
        // browser.
        intent.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        NullChecks.checkValueNotNull(packageManager, "getPackageManager(...)");
        // Only hand out the intent when an activity of this app resolves it
        return PackageManagerKt.resolveActivityCompat(packageManager, intent, 65536) != null ? intent : null;
    }
}
