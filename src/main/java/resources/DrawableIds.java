/*
 * Fixed integer resource ids for an icon in its disabled, normal and pressed states.
 */
package resources;

public final class DrawableIds {
    public static final int iconDisabled = 2131165369;
    public static final int iconNormal = 2131165367;
    public static final int iconPressed = 2131165368;
}
