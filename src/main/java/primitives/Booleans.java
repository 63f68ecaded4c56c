/*
 * Linear search of a boolean array for a target value; an empty array gives false.
 */
package primitives;

public final class Booleans {
    public static boolean contains(boolean[] array, boolean target) {
        for (boolean value : array) {
            if (value == target) {
                return true;
            }
        }
        return false;
    }
}
