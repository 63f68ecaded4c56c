/*
 * Range-checked narrowing from long to byte, and unsigned widening from byte to int.
 */
package primitives;

import com.google.common.base.Preconditions;

public final class Bytes {

    public static byte checkedCast(long value) {
        // Accepts only 0 to 255: 200 passes and is stored as byte -56, while -1 and 256 throw.
        Preconditions.checkArgument(value >> 8 == 0L, "out of range: %s", value);
        return ((byte) value);
    }

    public static int toUnsignedInt(byte value) {
        // The mask undoes sign extension, so byte -56 becomes 200.
        return value & 0xff;
    }
}
