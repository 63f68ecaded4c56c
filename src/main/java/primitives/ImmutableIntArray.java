/*
 * Immutable view of a run of ints in a backing array, from start inclusive to end exclusive.
 * Instances come only from the factories, which share one empty instance and copy the caller's
 * array, so the backing array is never reachable from outside. Equality, hashing and printing look
 * only at the elements in the run.
 */
package primitives;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Arrays;

public final class ImmutableIntArray implements Serializable {
    private static final ImmutableIntArray EMPTY = new ImmutableIntArray(new int[0]);
    private final int[] array;
    private final int end;
    private final transient int start;

    /**
     * This constructor shares the given array without copying, so the bounds passed must lie
     * within it.
     */
    private ImmutableIntArray(int[] array, int start, int end) {
        this.array = array;
        this.start = start;
        this.end = end;
    }

    private ImmutableIntArray(int[] array) {
        this(array, 0, array.length);
    }

    public static ImmutableIntArray of() {
        return EMPTY;
    }

    public static ImmutableIntArray copyOf(int[] values) {
        // Copying keeps later changes to the caller's array from showing up here; zero-length
        // input reuses EMPTY.
        return values.length == 0 ? EMPTY : new ImmutableIntArray(Arrays.copyOf(values, values.length));
    }

    public int get(int index) {
        // The index is checked against the run length, not the backing array, and then offset by
        // start; index 3 of a run with start 2 reads array[5].
        Preconditions.checkElementIndex(index, length());
        return this.array[this.start + index];
    }

    public boolean isEmpty() {
        return this.end == this.start;
    }

    public int length() {
        return this.end - this.start;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImmutableIntArray)) {
            return false;
        }
        ImmutableIntArray immutableIntArray = (ImmutableIntArray) obj;
        if (length() != immutableIntArray.length()) {
            return false;
        }
        // Compares element by element through get, so two instances over different backing ranges
        // are equal when their values match.
        for (int i = 0; i < length(); i++) {
            if (get(i) != immutableIntArray.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int first = this.start;
        int hash = 1;
        for (int index = first; index < this.end; index++) {
            // Integer.hashCode returns the value itself, so [1, 2] hashes to (1 * 31 + 1) * 31 + 2
            // = 994.
            hash = (hash * 31) + Integer.hashCode(this.array[index]);
        }
        return hash;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "[]";
        }
        int length = length();
        // Five characters per element is only the starting capacity; the builder grows as needed.
        StringBuilder sb = new StringBuilder(length * 5);
        sb.append('[');
        // The first element is written before the loop so that ", " goes only between elements,
        // giving [1, 2, 3].
        sb.append(this.array[this.start]);
        int i = this.start;
        while (true) {
            i++;
            if (i >= this.end) {
                return sb.append(']').toString();
            }
            sb.append(", ");
            sb.append(this.array[i]);
        }
    }
}
