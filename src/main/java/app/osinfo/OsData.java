/*
 * Immutable value type carrying an OS release string, an OS code name and a rooted flag as a
 * StaticSessionData.OsData for Crashlytics session data. The constructor rejects null strings, so
 * the accessors, equals and hashCode can dereference both string fields without null checks.
 */
package app.osinfo;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

final class OsData extends StaticSessionData.OsData {
    private final String osRelease;
    private final String osCodeName;
    private final boolean rooted;

    OsData(
        final String osRelease,
        final String osCodeName,
        final boolean rooted
    ) {
        // Throws a NullPointerException that names the offending field, so a bad value fails at
        // construction rather than later in equals or hashCode.
        if (osRelease == null) {
            throw new NullPointerException("Null osRelease");
        }
        this.osRelease = osRelease;
        if (osCodeName == null) {
            throw new NullPointerException("Null osCodeName");
        }
        this.osCodeName = osCodeName;
        this.rooted = rooted;
    }

    @Override
    public boolean isRooted() {
        return this.rooted;
    }

    @Override
    public String osCodeName() {
        return this.osCodeName;
    }

    @Override
    public String osRelease() {
        return this.osRelease;
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }
        // Equality is by value against any StaticSessionData.OsData implementation, read through
        // its accessors rather than its fields.
        if (!(that instanceof StaticSessionData.OsData)) {
            return false;
        }
        final StaticSessionData.OsData thatOsData = (StaticSessionData.OsData) that;
        return this.osRelease.equals(thatOsData.osRelease())
            && this.osCodeName.equals(thatOsData.osCodeName())
            && this.rooted == thatOsData.isRooted();
    }

    @Override
    public int hashCode() {
        // Mixes the fields by repeatedly multiplying by 1000003 and XOR-ing in each field hash, in
        // int arithmetic where overflow simply wraps. The boolean contributes 1231 for true and
        // 1237 for false, the same values Boolean.hashCode uses.
        int h = 1;
        h *= 1000003;
        h ^= this.osRelease.hashCode();
        h *= 1000003;
        h ^= this.osCodeName.hashCode();
        h *= 1000003;
        h ^= this.rooted ? 1231 : 1237;
        return h;
    }

    @Override
    public String toString() {
        return "OsData{osRelease=" + this.osRelease + ", osCodeName=" + this.osCodeName + ", isRooted=" + this.rooted + "}";
    }

}
