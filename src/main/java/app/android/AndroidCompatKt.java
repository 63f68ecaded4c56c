/*
 * Wraps Android calls that changed across SDK levels so callers get one entry point each: decoding
 * a downscaled bitmap from a content URI, reading package info from an archive file or an
 * installed package, and turning a PackageInfo into a SignatureInfo result. Each method branches
 * on Build.VERSION.SDK_INT, using ImageDecoder and SigningInfo from API 28 and older decoding or
 * signature-array paths below it. The package lookups delegate to PackageManagerKt with a flag
 * value computed once and cached in a lazy field. Decode failures, missing packages and unreadable
 * package data end up as a log line, null or Unavailable rather than an exception.
 */
package app.android;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.util.Size;

import app.extensions.BitmapDecoderKt;
import app.extensions.SampleSizeMethod;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import logging.AppLogHub;
import app.signature.SignatureInfo;

import java.io.IOException;
import java.io.InputStream;

public final class AndroidCompatKt {
    /**
     * Captured once at class load; the SDK level does not change while the process runs, so
     * isAtLeastP() just returns this constant.
     */
    private static final boolean isAtLeastP = Build.VERSION.SDK_INT >= 28;

    /**
     * Holds the package query flags, computed on first access by getFlagsValue(); with NONE mode
     * the Lazy does no locking around that first computation.
     */
    private static final Lazy packageFlags = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> getFlagsValue());

    /**
     * Returns the image at the URI decoded at a reduced size, or null when it cannot be read. The
     * sample factor comes from calculateInSampleSize against the target width and height and is
     * then passed through sampleMethod. An IOException from either branch is logged with the URI
     * and turned into a null result.
     */
    public static final Bitmap decodeSampledBitmap(ContentResolver contentResolver, Uri uri, int targetWidth, int targetHeight, SampleSizeMethod sampleMethod) {
        Intrinsics.checkNotNullParameter(contentResolver, "<this>");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(sampleMethod, "sampleMethod");

        try {
            // From API 28 ImageDecoder is used; its header listener runs before pixels are
            // decoded, which is the only point where the target sample size can still be set.
            if (Build.VERSION.SDK_INT >= 28) {
                return ImageDecoder.decodeBitmap(
                        ImageDecoder.createSource(contentResolver, uri),
                        (decoder, info, source) -> applyDecoderOptions(sampleMethod, targetWidth, targetHeight, uri, decoder, info, source)
                );
            } else {
                // Below API 28 the fallback decoder gets a stream supplier rather than an already
                // opened stream.
                return BitmapDecoderKt.decodeSampledBitmap(targetWidth, targetHeight, sampleMethod,
                        () -> openInputStream(contentResolver, uri));
            }
        } catch (IOException err) {
            AppLogHub.INSTANCE.error(err, uri + " cannot be decoded");
            return null;
        }
    }

    /**
     * Header listener for ImageDecoder: reads the encoded size from info, asks
     * calculateInSampleSize for a factor that fits the target box, lets sampleMethod adjust that
     * factor, and sets the result on the decoder.
     */
    private static final void applyDecoderOptions(SampleSizeMethod sampleMethod, int targetWidth, int targetHeight,
                                             Uri uri, ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(source, "<unused var>");

        Size size = info.getSize();
        Intrinsics.checkNotNullExpressionValue(size, "getSize(...)");
        int scaleFactor = BitmapDecoderKt.calculateInSampleSize(size, targetWidth, targetHeight);
        decoder.setTargetSampleSize(sampleMethod.sample(scaleFactor));

        // Animated sources are only logged here; decodeBitmap still yields a single Bitmap.
        if (info.isAnimated()) {
            AppLogHub.INSTANCE.debug(uri + " is an animated resource");
        }
    }

    /**
     * ContentResolver.openInputStream declares a checked FileNotFoundException that the supplier
     * lambda cannot declare, so sneakyThrow rethrows it with its original type instead of wrapping
     * it.
     */
    private static final InputStream openInputStream(ContentResolver contentResolver, Uri uri) {
        try {
            return contentResolver.openInputStream(uri);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads package info from an APK path using the cached flags. A null result is passed straight
     * back. A non-null result without application metadata only logs a warning and is still
     * returned.
     */
    @SuppressLint("WrongConstant")
    public static final PackageInfo getPackageArchiveInfo(PackageManager packageManager, String apkLocalUri) {
        Intrinsics.checkNotNullParameter(packageManager, "<this>");
        Intrinsics.checkNotNullParameter(apkLocalUri, "apkLocalUri");

        PackageInfo packageInfo = PackageManagerKt.getPackageArchiveInfoCompat(packageManager, apkLocalUri, getPackageFlags());
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if ((applicationInfo != null ? applicationInfo.metaData : null) == null) {
                AppLogHub.INSTANCE.warn("this device cannot read the package data from the file.");
            }
        }
        return packageInfo;
    }

    /**
     * Looks up an installed package by name with the cached flags and returns null instead of
     * throwing when no package has that name.
     */
    @SuppressLint("WrongConstant")
    public static final PackageInfo getInstalledPackageInfo(PackageManager packageManager, String packageName) {
        Intrinsics.checkNotNullParameter(packageManager, "<this>");
        Intrinsics.checkNotNullParameter(packageName, "packageName");

        try {
            // the lookup rethrows this exception unchecked; this lets the catch below compile
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // getPackageInfoCompat rethrows NameNotFoundException undeclared, so it arrives here
            // with its own type and the catch below matches it.
            return PackageManagerKt.getPackageInfoCompat(packageManager, packageName, getPackageFlags());
        } catch (PackageManager.NameNotFoundException err) {
            return null;
        }
    }

    /**
     * Unboxes the cached flag value; the first call here triggers getFlagsValue().
     */
    private static final long getPackageFlags() {
        return ((Number) packageFlags.getValue()).longValue();
    }

    /**
     * Chooses one flag set for API 28 and above and another below it, the same SDK split that
     * getSignatureInfo uses to decide which signature fields to read.
     */
    private static final long getFlagsValue() {
        return (Build.VERSION.SDK_INT >= 28 ? 134217856 : 192);
    }

    /**
     * Classifies a PackageInfo. Any signers give Signed. With no signers, present application
     * metadata gives Unsigned, meaning the package was read but carries no signature, and missing
     * metadata gives Unavailable, meaning the data could not be read.
     */
    public static final SignatureInfo getSignatureInfo(PackageInfo packageInfo) {
        Intrinsics.checkNotNullParameter(packageInfo, "<this>");

        if (Build.VERSION.SDK_INT >= 28) {
            Signature[] apkContentsSigners = packageInfo.signingInfo != null ? packageInfo.signingInfo.getApkContentsSigners() : null;
            if (apkContentsSigners != null && apkContentsSigners.length != 0) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo == null) {
                    return SignatureInfo.Unavailable.INSTANCE;
                }
                Signature[] currentSignature = signingInfo.getApkContentsSigners();
                Intrinsics.checkNotNullExpressionValue(currentSignature, "getApkContentsSigners(...)");
                Signature[] pastSignatures;

                if (signingInfo.hasMultipleSigners()) {
                    // the certificate history is only read for a single signer
                    pastSignatures = new Signature[0];
                } else {
                    pastSignatures = signingInfo.getSigningCertificateHistory();
                    // Fails here if the platform returns a null history, rather than passing null
                    // into Signed.
                    Intrinsics.checkNotNull(pastSignatures);
                }
                return new SignatureInfo.Signed(currentSignature, pastSignatures);
            }
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return (applicationInfo != null ? applicationInfo.metaData : null) == null
                    ? SignatureInfo.Unavailable.INSTANCE
                    : SignatureInfo.Unsigned.INSTANCE;
        } else {
            // Below API 28 only the legacy signatures array is read, so the past-signature list is
            // always empty.
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length != 0) {
                return new SignatureInfo.Signed(signatures, new Signature[0]);
            }
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            return (applicationInfo != null ? applicationInfo.metaData : null) == null
                    ? SignatureInfo.Unavailable.INSTANCE
                    : SignatureInfo.Unsigned.INSTANCE;
        }
    }

    public static final boolean isAtLeastP() {
        return isAtLeastP;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) and the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
