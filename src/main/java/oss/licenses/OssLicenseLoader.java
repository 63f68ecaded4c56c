/*
 * Builds the list of open-source libraries from two raw resources: a metadata file, where each
 * line gives a byte offset, a length and a library name, and one license file holding all the
 * texts back to back. loadLibraries reads both files and cuts each entry's text out of the license
 * bytes. It marks texts that are a lone http or https URL and drops entries whose slice is out of
 * range or cannot be read. It then removes repeats with the same name and text and sorts the rest
 * by name, ignoring case. A missing resource or a failed read is logged and treated as empty data
 * rather than thrown.
 */
package oss.licenses;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Triple;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import timber.log.Timber;

public final class OssLicenseLoader {
    public static final OssLicenseLoader INSTANCE = new OssLicenseLoader();
    private static final Regex urlPattern = new Regex("^https?://[^\\s]+$");

    private OssLicenseLoader() {
    }

    private final String readLicenseText(byte[] licenseBytes, int offset, int length) {
        // Rejects slices that start before the array or run past its end; for example, offset 90
        // with length 20 against a 100-byte file returns null, so that library is dropped.
        if (offset < 0 || offset + length > licenseBytes.length) {
            return null;
        }

        try {
            int end = offset + length;
            // Decodes the slice as UTF-8 with throwing turned off, so malformed bytes do not
            // raise, then trims the surrounding whitespace.
            return StringsKt.trim(StringsKt.decodeToString(licenseBytes, offset, end, false)).toString();
        } catch (Exception e) {
            Timber.Forest.w(e, "Failed to extract OSS license text.");
            return null;
        }
    }

    private final boolean isUrl(String license) {
        String trimmed = StringsKt.trim(license).toString();
        if (trimmed.length() == 0) {
            return false;
        }
        // Counts as a URL only if the trimmed text is non-empty, has no line breaks and matches
        // the whole pattern; a license that merely begins with a link is not a URL. The explicit
        // newline checks also catch a line terminator that $ would accept before the end.
        return (StringsKt.contains(trimmed, '\n', false) || StringsKt.contains(trimmed, '\r', false) || !urlPattern.matches(trimmed)) ? false : true;
    }

    // Each metadata line has the form "<offset>:<length> <library name>".
    private final Triple<String, Integer, Integer> parseMetadataLine(String line) {
        // Splits at the first space only, so names may contain spaces; for example, "120:45 Some
        // Lib" gives the range "120:45" and the name "Some Lib".
        List parts = StringsKt.split(line, new String[]{" "}, false, 2);
        if (parts.size() != 2) {
            return null;
        }
        // A limit of 0 means no limit, so "1:2:3" yields three parts and the line is rejected.
        List range = StringsKt.split((CharSequence) parts.get(0), new String[]{":"}, false, 0);
        if (range.size() != 2) {
            return null;
        }
        // A non-numeric offset or length makes the whole line return null, and the caller then
        // skips it.
        Integer start = StringsKt.toIntOrNull((String) range.get(0));
        if (start == null) {
            return null;
        }
        int startValue = start.intValue();
        Integer size = StringsKt.toIntOrNull((String) range.get(1));
        if (size == null) {
            return null;
        }
        return new Triple<>((String) parts.get(1), Integer.valueOf(startValue), Integer.valueOf(size.intValue()));
    }

    private final byte[] readLicenseFile(Context context) {
        // The resource is found by name at run time, and identifier 0 means it does not exist; the
        // empty array then makes every slice with a non-zero length fall out of range.
        int identifier = context.getResources().getIdentifier("third_party_licenses", "raw", context.getPackageName());
        if (identifier == 0) {
            return new byte[0];
        }

        try {
            InputStream stream = context.getResources().openRawResource(identifier);
            byte[] bytes;
            try {
                // Whether or not reading fails, closeFinally closes the stream, and the reading
                // exception stays the one that is thrown.
                Intrinsics.checkNotNull(stream);
                bytes = ByteStreamsKt.readBytes(stream);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(stream, th);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(stream, null);
            return bytes;
        } catch (Exception e) {
            Timber.Forest.w(e, "Failed to read OSS license text file.");
            return new byte[0];
        }
    }

    private final List<Triple<String, Integer, Integer>> readMetadata(Context context) {
        int identifier = context.getResources().getIdentifier("third_party_license_metadata", "raw", context.getPackageName());
        if (identifier == 0) {
            return CollectionsKt.emptyList();
        }

        try {
            InputStream stream = context.getResources().openRawResource(identifier);
            List entries;
            try {
                // InputStreamReader without a charset decodes with the platform default charset.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                try {
                    // Lines are parsed lazily and mapNotNull drops unparseable ones; toList forces
                    // the whole file to be read before the reader is closed.
                    entries = SequencesKt.toList(SequencesKt.mapNotNull(TextStreamsKt.lineSequence(bufferedReader), s -> parseLine(s)));
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable rethrown) {
                        CloseableKt.closeFinally(bufferedReader, th);
                        throw rethrown;
                    }
                }
                CloseableKt.closeFinally(bufferedReader, null);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(stream, th);
                    throw rethrown;
                }
            }
            CloseableKt.closeFinally(stream, null);
            return entries;
        } catch (Exception e) {
            Timber.Forest.w(e, "Failed to read OSS license metadata.");
            return CollectionsKt.emptyList();
        }
    }

    /**
     * Static bridge that lets the line-mapping lambda reach the singleton's parser.
     */
    private static final Triple parseLine(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        return INSTANCE.parseMetadataLine(line);
    }

    public final List<OssLibrary> loadLibraries(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        List<Triple<String, Integer, Integer>> metadata = readMetadata(context);
        byte[] licenseFile = readLicenseFile(context);
        ArrayList arrayList = new ArrayList();
        Iterator<Triple<String, Integer, Integer>> it = metadata.iterator();
        while (it.hasNext()) {
            Triple<String, Integer, Integer> entry = it.next();
            String name = entry.getFirst();
            int offset = entry.getSecond().intValue();
            int length = entry.getThird().intValue();
            OssLicenseLoader ossLicenseLoader = INSTANCE;
            // Entries keep the order of the metadata file; an entry whose slice is invalid gets
            // null text and is skipped.
            String licenseText = ossLicenseLoader.readLicenseText(licenseFile, offset, length);
            OssLibrary ossLibrary = licenseText != null ? new OssLibrary(name, licenseText, ossLicenseLoader.isUrl(licenseText)) : null;
            if (ossLibrary != null) {
                arrayList.add(ossLibrary);
            }
        }

        // Keeps the first entry for each (name, license) pair, in metadata order; entries with the
        // same name but different texts all remain.
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            OssLibrary ossLibrary2 = (OssLibrary) obj;
            if (hashSet.add(TuplesKt.to(ossLibrary2.getName(), ossLibrary2.getLicense()))) {
                arrayList2.add(obj);
            }
        }

        // Kotlin's sortedWith is stable, so names that are equal when case is ignored keep their
        // metadata order.
        return CollectionsKt.sortedWith(arrayList2, new LicenseNameComparator());
    }
}
