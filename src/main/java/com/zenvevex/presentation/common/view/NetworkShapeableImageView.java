/*
 * A ShapeableImageView that loads a URL string through ImageLoader and can force a square size
 * when measured. setImageUrl runs loadImage, which drops a repeat of the current URL. Otherwise it
 * cancels and empties the view through clear and requests the new image at the fixed width and
 * height. imageUrl tracks the in-flight request's URL and is null after clear or for a null or
 * blank URL.
 */
package com.zenvevex.presentation.common.view;

import app.imagecache.ExactImageSize;
import app.imagecache.ImageLoader;
import app.imagecache.UriSource;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.Objects;

import kotlin.text.StringsKt;

public final class NetworkShapeableImageView extends ShapeableImageView {
    /**
     * Decode size handed to the loader, independent of the measured size; onMeasure declares
     * locals with the same names that hide these fields.
     */
    final private int width;
    final private int height;
    private boolean square;
    private String imageUrl;

    private void loadImage(String newImageUrl) {
        // Same URL, including null twice, returns early so the current image and request stay in
        // place.
        if (Objects.equals(this.imageUrl, newImageUrl)) {
            return;
        }

        clear();

        String safeImageUrl = newImageUrl;
        // For null or blank input the view stays cleared and getImageUrl returns null.
        if (null != safeImageUrl && !StringsKt.isBlank(safeImageUrl)) {
            this.imageUrl = safeImageUrl;
            ImageLoader.Companion.into(new UriSource(Uri.parse(safeImageUrl)), null, null, new ExactImageSize(this.width, this.height, true), this);
        }
    }

    public NetworkShapeableImageView(Context context, AttributeSet attrs) {
        // Only constructors taking attrs exist; this one requests 640 by 640 images.
        this(context, attrs, 640, 640);

    }

    public NetworkShapeableImageView(Context context, AttributeSet attrs, int width, int height) {
        super(context, attrs);

        this.width = width;
        this.height = height;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void clear() {
        ImageLoader.Companion.cancelRequest(this);
        this.imageUrl = null;
        setImageDrawable(null);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!this.square) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // prefer an exact dimension, otherwise the smaller of the two
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        Integer chosenSize = null;
        // 1073741824 is the EXACTLY mode. Example: exact width 0 with exact height 200 skips to
        // the height branch and gives 200 by 200.
        if (mode == 1073741824 && width > 0) {
            chosenSize = Integer.valueOf(width);
        } else if (heightMode == 1073741824 && height > 0) {
            chosenSize = Integer.valueOf(height);
        } else if (width < height) {
            chosenSize = Integer.valueOf(width);
        } else if (height < width) {
            chosenSize = Integer.valueOf(height);
        }

        Integer resolvedSize = chosenSize;
        if (resolvedSize != null) {
            int squareSize = resolvedSize.intValue();
            int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(squareSize, 1073741824);
            super.onMeasure(makeMeasureSpec, makeMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setImageUrl(String str) {
        loadImage(str);
    }

    public final void setSquare(boolean square) {
        this.square = square;
    }

}
