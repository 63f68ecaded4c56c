package oss.licenses;

import app.collections.l_2;

import java.util.Comparator;
import java.util.Locale;

/**
 * Folds case with Locale.ROOT, so the ordering does not change with the device locale.
 */
public final class LicenseNameComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        String lowerCase = ((OssLibrary) obj).getName().toLowerCase(Locale.ROOT);
        l_2.e(lowerCase, "toLowerCase(...)");
        String lowerCase2 = ((OssLibrary) obj2).getName().toLowerCase(Locale.ROOT);
        l_2.e(lowerCase2, "toLowerCase(...)");
        return U6.a_2.a(lowerCase, lowerCase2);
    }
}
