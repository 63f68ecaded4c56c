/*
 * Orders OssLibrary objects by name, ignoring case, and is the comparator the license loader uses
 * to sort its final list.
 */
package oss.licenses;

import java.util.Comparator;
import java.util.Locale;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LicenseNameComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Locale.ROOT keeps the lowercasing, and so the order, the same on every device locale; an
        // argument that is not an OssLibrary fails the cast with ClassCastException.
        String lowerCase = ((OssLibrary) obj).getName().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        String lowerCase2 = ((OssLibrary) obj2).getName().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
        return ComparisonsKt.compareValues(lowerCase, lowerCase2);
    }
}
