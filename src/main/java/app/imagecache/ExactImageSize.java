/*
 * Resize option with an explicit pixel width and height, plus a flag telling whether the image may
 * only be scaled down. Value equality and hashing cover all three fields.
 */
package app.imagecache;

public final class ExactImageSize extends ResizeOption {
    private final int widthPx;
    private final int heightPx;
    private final boolean onlyScaleDown;

    public ExactImageSize(int widthPx, int heightPx, boolean onlyScaleDown) {
        super();
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.onlyScaleDown = onlyScaleDown;
    }

    @Override
    public boolean shouldFit() {
        // The onlyScaleDown flag is reported as the fit decision.
        return this.onlyScaleDown;
    }

    public final int getHeightPx() {
        return this.heightPx;
    }

    public final int getWidthPx() {
        return this.widthPx;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ExactImageSize)) return false;
        ExactImageSize that = (ExactImageSize) obj;
        if (this.widthPx != that.widthPx) return false;
        if (this.heightPx != that.heightPx) return false;
        return this.onlyScaleDown == that.onlyScaleDown;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Example: widthPx=100, heightPx=50, onlyScaleDown=true gives ((3100+50)*31)+1231 = 98881,
        // while false would add 1237 instead.
        return (((this.widthPx * 31) + this.heightPx) * 31) + Boolean.hashCode(this.onlyScaleDown);
    }

    @Override // java.lang.Object
    public String toString() {
        return "ExactImageSize(widthPx=" + this.widthPx + ", heightPx=" + this.heightPx + ", onlyScaleDown=" + this.onlyScaleDown + ")";
    }
}
