/*
 * Char helpers: a checked long-to-char cast, a linear search, and building a char from two bytes.
 */
package primitives;

import com.google.common.base.Preconditions;

public final class Chars {
    public static char checkedCast(long value) {
        char result = (char) value;
        // The round trip through char accepts only 0 to 65535; any other value throws
        // IllegalArgumentException.
        Preconditions.checkArgument(((long) result) == value, "Out of range: %s", value);
        return result;
    }

    public static boolean contains(char[] array, char target) {
        for (char value : array) {
            if (value == target) {
                return true;
            }
        }
        return false;
    }

    public static char fromBytes(byte high, byte low) {
        // Masking low stops its sign bits from overwriting the high byte; high 0x12 and low (byte)
        // 0xAB give 0x12AB.
        return (char) ((high << 8) | (low & 0xff));
    }
}
