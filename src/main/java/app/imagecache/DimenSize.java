/*
 * Resize option whose width and height are given as dimension resource ids rather than pixels,
 * plus a flag telling whether the image may only be scaled down. equals and hashCode cover all
 * three fields, so equal options compare and hash alike.
 */
package app.imagecache;

public final class DimenSize extends ResizeOption {
    private final int widthResId;
    private final int heightResId;
    private final boolean onlyScaleDown;

    public DimenSize(int widthResId, int heightResId, boolean onlyScaleDown) {
        super();
        this.widthResId = widthResId;
        this.heightResId = heightResId;
        this.onlyScaleDown = onlyScaleDown;
    }

    @Override
    public boolean shouldFit() {
        // The onlyScaleDown flag is what callers read as the fit decision.
        return this.onlyScaleDown;
    }

    public final int getHeightResId() {
        return this.heightResId;
    }

    public final int getWidthResId() {
        return this.widthResId;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DimenSize)) return false;
        DimenSize that = (DimenSize) obj;
        if (this.widthResId != that.widthResId) return false;
        if (this.heightResId != that.heightResId) return false;
        return this.onlyScaleDown == that.onlyScaleDown;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Example: widthResId=1, heightResId=2, onlyScaleDown=false gives ((31+2)*31)+1237 = 2260.
        // Overflow on large ids wraps silently, which keeps the result consistent with equals.
        return (((this.widthResId * 31) + this.heightResId) * 31) + Boolean.hashCode(this.onlyScaleDown);
    }

    @Override // java.lang.Object
    public String toString() {
        // The printed label is DimenImageSize, so log searches should look for that text.
        return "DimenImageSize(widthResId=" + this.widthResId + ", heightResId=" + this.heightResId + ", onlyScaleDown=" + this.onlyScaleDown + ")";
    }
}
