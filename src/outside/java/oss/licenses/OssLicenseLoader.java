package oss.licenses;

import Q6.t_2;
import Q6.u_2;

import R6.p_2;

import android.content.Context;

import c7.b_2;

import app.collections.l_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import o7.j_2;

import app.text.g_2;
import app.text.h_2;

/**
 * Builds the library list from two raw resources: metadata lines giving a byte range per library,
 * and a license file holding the bytes those ranges point into.
 */
public final class OssLicenseLoader {
    public static final OssLicenseLoader INSTANCE = new OssLicenseLoader();
    private static final g_2 urlPattern = new g_2("^https?://[^\\s]+$");

    private OssLicenseLoader() {
    }

    private final String readLicenseText(byte[] licenseBytes, int offset, int length) {
        // A range outside the file yields null, and loadLibraries then skips that entry. Example:
        // offset 120, length 15 needs a file of at least 135 bytes.
        if (offset < 0 || offset + length > licenseBytes.length) {
            return null;
        }

        try {
            // end is exclusive: offset 120, length 15 gives end 135.
            int end = offset + length;
            return h_2.M0(h_2.t(licenseBytes, offset, end, false, 4, null)).toString();
        } catch (Exception e) {
            a8.a_2.a.u(e, "Failed to extract OSS license text.");
            return null;
        }
    }

    /**
     * Empty text is never a URL. Otherwise the text must pass both the '\n' and '\r' checks and
     * match urlPattern, which requires http or https followed by non-whitespace up to the end.
     */
    private final boolean isUrl(String license) {
        String trimmed = h_2.M0(license).toString();
        if (trimmed.length() == 0) {
            return false;
        }
        return (h_2.O(trimmed, '\n', false, 2, null) || h_2.O(trimmed, '\r', false, 2, null) || !urlPattern.a(trimmed)) ? false : true;
    }

    // Each metadata line has the form "<offset>:<length> <library name>".
    private final t_2<String, Integer, Integer> parseMetadataLine(String line) {
        // Example: "120:15 zlib" becomes ("zlib", 120, 15).
        List parts = h_2.z0(line, new String[]{" "}, false, 2, 2, null);
        // Any malformed part makes the line yield null rather than throw.
        if (parts.size() != 2) {
            return null;
        }
        List range = h_2.z0((CharSequence) parts.get(0), new String[]{":"}, false, 0, 6, null);
        if (range.size() != 2) {
            return null;
        }
        // A non-numeric offset or length rejects the line.
        Integer start = h_2.m((String) range.get(0));
        if (start == null) {
            return null;
        }
        int startValue = start.intValue();
        Integer size = h_2.m((String) range.get(1));
        if (size == null) {
            return null;
        }
        return new t_2<>((String) parts.get(1), Integer.valueOf(startValue), Integer.valueOf(size.intValue()));
    }

    private final byte[] readLicenseFile(Context context) {
        int identifier = context.getResources().getIdentifier("third_party_licenses", "raw", context.getPackageName());
        // With no resource the array is empty, so every entry with a nonzero length fails the
        // range check and is dropped.
        if (identifier == 0) {
            return new byte[0];
        }

        try {
            InputStream stream = context.getResources().openRawResource(identifier);
            byte[] bytes;
            try {
                l_2.c(stream);
                bytes = b_2.c(stream);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable rethrown) {
                    c7.c_2.a(stream, th);
                    throw rethrown;
                }
            }
            c7.c_2.a(stream, null);
            return bytes;
        } catch (Exception e) {
            a8.a_2.a.u(e, "Failed to read OSS license text file.");
            return new byte[0];
        }
    }

    private final List<t_2<String, Integer, Integer>> readMetadata(Context context) {
        int identifier = context.getResources().getIdentifier("third_party_license_metadata", "raw", context.getPackageName());
        // With no metadata resource the result is empty, so loadLibraries returns an empty list.
        if (identifier == 0) {
            return p_2.k();
        }

        try {
            InputStream stream = context.getResources().openRawResource(identifier);
            List entries;
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                try {
                    // Every line is passed through parseLine.
                    entries = j_2.u(j_2.t(c7.p_2.a(bufferedReader), s -> parseLine(s)));
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable rethrown) {
                        c7.c_2.a(bufferedReader, th);
                        throw rethrown;
                    }
                }
                c7.c_2.a(bufferedReader, null);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable rethrown) {
                    c7.c_2.a(stream, th);
                    throw rethrown;
                }
            }
            c7.c_2.a(stream, null);
            return entries;
        } catch (Exception e) {
            a8.a_2.a.u(e, "Failed to read OSS license metadata.");
            return p_2.k();
        }
    }

    /**
     * Static so the lambda in readMetadata can refer to it. It delegates to the singleton.
     */
    private static final t_2 parseLine(String line) {
        l_2.f(line, "line");
        return INSTANCE.parseMetadataLine(line);
    }

    /**
     * Unreadable or out-of-range entries are skipped. Entries are then deduplicated on name plus
     * license, keeping the first occurrence, and sorted with LicenseNameComparator.
     */
    public final List<OssLibrary> loadLibraries(Context context) {
        l_2.f(context, "context");
        List<t_2<String, Integer, Integer>> metadata = readMetadata(context);
        byte[] licenseFile = readLicenseFile(context);
        ArrayList arrayList = new ArrayList();
        Iterator<t_2<String, Integer, Integer>> it = metadata.iterator();
        while (it.hasNext()) {
            t_2<String, Integer, Integer> entry = it.next();
            String name = entry.a();
            int offset = entry.b().intValue();
            int length = entry.c().intValue();
            OssLicenseLoader ossLicenseLoader = INSTANCE;
            String licenseText = ossLicenseLoader.readLicenseText(licenseFile, offset, length);
            OssLibrary ossLibrary = licenseText != null ? new OssLibrary(name, licenseText, ossLicenseLoader.isUrl(licenseText)) : null;
            if (ossLibrary != null) {
                arrayList.add(ossLibrary);
            }
        }

        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            OssLibrary ossLibrary2 = (OssLibrary) obj;
            // The same name with a different license counts as distinct and is kept. isUrl is
            // ignored here because it is derived from the license.
            if (hashSet.add(u_2.a(ossLibrary2.getName(), ossLibrary2.getLicense()))) {
                arrayList2.add(obj);
            }
        }

        return p_2.o0(arrayList2, new LicenseNameComparator());
    }
}
