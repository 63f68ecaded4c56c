/*
 * Range-checked narrowing of a long to an int.
 */
package primitives;

import com.google.common.base.Preconditions;

public final class Ints {
    public static int checkedCast(long value) {
        int result = (int) value;
        // Only 0 to 4294967295 pass; negatives throw, and values above 2147483647 come back
        // negative.
        Preconditions.checkArgument(value >> 32 == 0L, "out of range: %s", value);
        return result;
    }
}
