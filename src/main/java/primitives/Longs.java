/*
 * Long helpers: array concatenation, a 32-bit hash, the maximum of varargs, and parsing in a radix
 * from 2 to 36 that returns null on bad input instead of throwing. Parsing looks up each character
 * in the nested ASCII digit table. It builds up a negative value so that the whole signed range,
 * including Long.MIN_VALUE, can be read.
 */
package primitives;

import com.google.common.base.Preconditions;

import java.util.Arrays;

public final class Longs {
    /**
     * Throws when concat's combined length exceeds int range, instead of letting the cast wrap.
     */
    private static int checkedCast(long value) {
        int result = (int) value;
        Preconditions.checkArgument(((long) result) == value, "the total number of elements (%s) in the arrays must fit in an int", value);
        return result;
    }

    public static long[] concat(long[]... arrays) {
        // The total is summed as a long so that a sum past Integer.MAX_VALUE is caught by
        // checkedCast rather than overflowing.
        long length = 0;
        for (long[] array : arrays) {
            length += (long) array.length;
        }
        long[] result = new long[checkedCast(length)];
        int pos = 0;
        for (long[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            // pos marks where the next array starts; {1, 2} and {3} give {1, 2, 3}.
            pos += array.length;
        }
        return result;
    }

    public static int hashCode(long value) {
        // XORs the high half into the low half, matching Long.hashCode; -1 gives 0.
        return (int) (value ^ (value >>> 32));
    }

    public static long max(long... array) {
        // An empty argument list throws IllegalArgumentException, since there is no element to
        // start from.
        Preconditions.checkArgument(array.length > 0);
        long max = array[0];
        for (int i = 1; i < array.length; i++) {
            long value = array[i];
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public static Long tryParse(String string, int radix) {
        Preconditions.checkNotNull(string);
        // Empty input gives null; a leading plus sign is not recognized and also gives null
        // through the digit lookup.
        if (string.isEmpty()) {
            return null;
        }
        if (radix < 2 || radix > 36) {
            throw new IllegalArgumentException("radix must be between MIN_RADIX and MAX_RADIX but was " + radix);
        }
        int firstDigitIndex = 0;
        if (string.charAt(0) == '-') {
            firstDigitIndex = 1;
        }
        // A lone minus sign has no digits, so it gives null.
        if (firstDigitIndex == string.length()) {
            return null;
        }
        int index = firstDigitIndex + 1;
        int digit = AsciiDigits.digit(string.charAt(firstDigitIndex));
        if (digit < 0 || digit >= radix) {
            return null;
        }
        long radixLong = (long) radix;
        // Any accumulator below this limit would overflow when multiplied by the radix; for radix
        // 10 the limit is -922337203685477580.
        long limit = Long.MIN_VALUE / radixLong;
        // Accumulated as a negative value so that Long.MIN_VALUE can be parsed.
        long accum = -digit;
        while (index < string.length()) {
            int nextIndex = index + 1;
            int nextDigit = AsciiDigits.digit(string.charAt(index));
            // Rejects a character outside the radix, or an accumulator already past the multiply
            // limit.
            if (nextDigit < 0 || nextDigit >= radix || accum < limit) {
                return null;
            }
            long product = accum * radixLong;
            long digitLong = (long) nextDigit;
            // Rejects the step when subtracting the digit would go below Long.MIN_VALUE.
            if (product < digitLong + Long.MIN_VALUE) {
                return null;
            }
            // For "12" in radix 10, accum starts at -1, becomes -1 * 10 - 2 = -12, and the final
            // negation returns 12.
            accum = product - digitLong;
            index = nextIndex;
        }
        if (firstDigitIndex != 0) {
            return Long.valueOf(accum);
        }
        // Without a minus sign, Long.MIN_VALUE cannot be negated, so "9223372036854775808" gives
        // null while "-9223372036854775808" parses.
        if (accum == Long.MIN_VALUE) {
            return null;
        }
        return Long.valueOf(-accum);
    }

    /**
     * Lookup table from ASCII code to digit value: 0 to 9 for decimal digits, 10 to 35 for letters
     * in either case, and -1 for anything else.
     */
    static final class AsciiDigits {
        private static final byte[] DIGITS;

        static {
            byte[] digits = new byte[128];
            Arrays.fill(digits, (byte) -1);
            for (int i = 0; i < 10; i++) {
                digits[i + 48] = (byte) i;
            }
            for (int i = 0; i < 26; i++) {
                byte value = (byte) (i + 10);
                digits[i + 65] = value;
                digits[i + 97] = value;
            }
            DIGITS = digits;
        }

        static int digit(char c) {
            // Characters beyond the 128-entry table are never digits.
            if (c < 128) {
                return DIGITS[c];
            }
            return -1;
        }
    }
}
