/*
 * A Robolectric shadow that replaces ApkSignatureVerifier.verify. The replacement reports the
 * certificates found in an APK's META-INF RSA block as JAR-scheme SigningDetails. of opens the APK
 * as a zip, takes the first entry matching META-INF/<name>.RSA and turns each X.509 certificate in
 * that entry into a Signature.
 */
package com.zenvevex.activity;

import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.parsing.result.ParseInput;
import android.content.pm.parsing.result.ParseResult;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric cannot read an APK's v1 signature block; this reads its certificates with the JVM's classes (unverified). */
@Implements(className = "android.util.apk.ApkSignatureVerifier", isInAndroidSdk = false)
public class ApkCertificates {
    @Implementation
    protected static ParseResult<SigningDetails> verify(ParseInput input, String apkPath, int minSignatureSchemeVersion) throws Exception {
        // input.success wraps the details in a successful ParseResult. minSignatureSchemeVersion
        // does not affect the result.
        return input.success(new SigningDetails(of(apkPath), SigningDetails.SignatureSchemeVersion.JAR));
    }

    /** The certificates of the APK at apkPath. */
    public static Signature[] of(String apkPath) throws Exception {
        try (ZipFile zip = new ZipFile(apkPath)) {
            // The pattern accepts any .RSA file directly under META-INF. When there is none,
            // orElseThrow throws NoSuchElementException, and verify fails with it.
            ZipEntry block = zip.stream().filter(e -> e.getName().matches("META-INF/[^/]+\\.RSA")).findFirst().orElseThrow();
            List<Signature> signatures = new ArrayList<>();
            // generateCertificates parses the signature block and returns every certificate in it.
            // Each certificate's encoded bytes become one Signature, in the block's order.
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(zip.getInputStream(block))) {
                signatures.add(new Signature(certificate.getEncoded()));
            }
            // try-with-resources closes the zip after the array is built.
            return signatures.toArray(new Signature[0]);
        }
    }
}
