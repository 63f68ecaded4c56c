/*
 * Holds one fixed integer resource id for a dialog layout.
 */
package resources;

public final class LayoutIds {
    public static final int dialogLayout = 2130969674;
}
