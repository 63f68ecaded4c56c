/*
 * Holds the eight views of one app package list item so AppPackageAdapter.bindItem can fill them
 * without looking them up again. The constructor finds each child by id once and casts it, and the
 * getters only return those cached references.
 */
package app.installed;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvevex.R;
import com.zenvevex.presentation.common.view.NetworkImageView;


/**
 * Built by AppPackageAdapter.onCreateViewHolder from the inflated app_package_item layout, which
 * must contain every id looked up below.
 */
public final class AppPackageViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameView;
    private final TextView packageNameView;
    private final TextView appHolderView;
    private final TextView revisionView;
    /**
     * A NetworkImageView, since the adapter either loads the icon from a URL or clears it.
     */
    private final NetworkImageView iconView;
    private final TextView noteView;
    /**
     * distributionView and deviceCaptureView stay plain View because the adapter only toggles
     * their visibility.
     */
    private final View distributionView;
    private final View deviceCaptureView;

    public AppPackageViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        // Each lookup is null-checked right away, so a layout lacking an id fails here with an
        // exception rather than later at bind time.
        View findViewById = view.findViewById(R.id.name);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        // Each cast throws ClassCastException if the layout uses another widget type for the id.
        this.nameView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.package_name);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.packageNameView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.app_holder);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.appHolderView = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.revision);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.revisionView = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.icon);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.iconView = (NetworkImageView) findViewById5;
        // Found under id note_revision; the adapter sets both its text and its text color.
        View findViewById6 = view.findViewById(R.id.note_revision);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.noteView = (TextView) findViewById6;
        View findViewById7 = view.findViewById(R.id.distribution_mark);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        this.distributionView = findViewById7;
        View findViewById8 = view.findViewById(R.id.device_capture_mark);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "findViewById(...)");
        this.deviceCaptureView = findViewById8;
    }

    public final TextView getAppHolderView() {
        return this.appHolderView;
    }

    public final View getDeviceCaptureView() {
        return this.deviceCaptureView;
    }

    public final View getDistributionView() {
        return this.distributionView;
    }

    public final NetworkImageView getIconView() {
        return this.iconView;
    }

    public final TextView getNameView() {
        return this.nameView;
    }

    public final TextView getNoteView() {
        return this.noteView;
    }

    public final TextView getPackageNameView() {
        return this.packageNameView;
    }

    public final TextView getRevisionView() {
        return this.revisionView;
    }
}
