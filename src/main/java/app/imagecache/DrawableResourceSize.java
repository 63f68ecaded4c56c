/*
 * Image source identified by one drawable resource id, with equality and hash based on that id
 * alone.
 */
package app.imagecache;

public final class DrawableResourceSize extends ImageSource {
    private final int resourceId;

    public DrawableResourceSize(int resId) {
        super();
        this.resourceId = resId;
    }

    public final int getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DrawableResourceSize)) return false;
        DrawableResourceSize that = (DrawableResourceSize) other;
        return resourceId == that.resourceId;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, so two instances for the same resource are interchangeable as
        // map keys.
        return resourceId;
    }

    @Override
    public String toString() {
        return "DrawableResourceImageSource(resourceId=" + resourceId + ")";
    }
}
