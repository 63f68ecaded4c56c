/*
 * Shows an image fetched from a URL string through ImageLoader and can measure itself as a square.
 * setImageUrl passes the URL to loadImage, which ignores a repeat of the current URL. For a new
 * URL it first empties the view with clear, then starts a request sized by the width and height
 * fixed at construction. imageUrl holds the URL of the live request, or null once cleared.
 */
package com.zenvevex.presentation.common.view;

import app.imagecache.ExactImageSize;
import app.imagecache.ImageLoader;
import app.imagecache.UriSource;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Objects;

import kotlin.text.StringsKt;

public final class NetworkImageView extends AppCompatImageView {
    /**
     * Size requested from the loader for every image, fixed at construction; it does not follow
     * the measured size, and the locals of the same names in onMeasure shadow these fields.
     */
    final private int width;
    final private int height;
    private boolean square;
    private String imageUrl;

    private void loadImage(String newImageUrl) {
        // Equal strings, or null on both sides, return without cancelling, so binding the same URL
        // again keeps the image already shown.
        if (Objects.equals(this.imageUrl, newImageUrl)) {
            return;
        }

        clear();

        String safeImageUrl = newImageUrl;
        // A null or blank URL stops here, leaving the view empty and imageUrl null.
        if (null != safeImageUrl && !StringsKt.isBlank(safeImageUrl)) {
            this.imageUrl = safeImageUrl;
            ImageLoader.Companion.into(new UriSource(Uri.parse(safeImageUrl)), null, null, new ExactImageSize(this.width, this.height, true), this);
        }
    }

    public NetworkImageView(Context context, int width, int height) {
        this(context, null, width, height);

    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        // Views inflated from layout request 640 by 640 images.
        this(context, attrs, 640, 640);

    }

    public NetworkImageView(Context context, AttributeSet attrs, int width, int height) {
        super(context, attrs);

        this.width = width;
        this.height = height;
    }

    public final void clear() {
        ImageLoader.Companion.cancelRequest(this);
        this.imageUrl = null;
        setImageDrawable(null);
    }

    public final String getImageUrl() {
        return this.imageUrl;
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
        // 1073741824 is the MeasureSpec EXACTLY mode. Example: width AT_MOST 300 and height
        // AT_MOST 500 give an exact 300 by 300; equal sizes with neither exact fall through to the
        // original specs.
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
