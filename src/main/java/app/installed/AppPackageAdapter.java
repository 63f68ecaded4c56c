/*
 * Recycler adapter that shows one app package per cursor row. getKey and createItem take a cursor
 * and hand its current row to AppPackageCursorKt, which builds a comma-joined key and an
 * AppPackageViewModel. bindItem then copies that model into the views that an AppPackageViewHolder
 * cached from the inflated app_package_item layout.
 */
package app.installed;

import com.zenvevex.R;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import app.recycler.CursorRecyclerAdapter;

/**
 * Show apps on the list
 */
public final class AppPackageAdapter extends CursorRecyclerAdapter<AppPackageViewModel, String, AppPackageViewHolder> {

    public AppPackageAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public String getKey(Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        // A row with _id 7, installed_serial 3, serial 5 and app_head_row_id 12 gives the key
        // 7,3,5,12.
        return AppPackageCursorKt.buildCursorKey(cursor);
    }

    @Override
    public AppPackageViewModel createItem(Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        Resources resources = getContext().getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
        return AppPackageCursorKt.toViewModel(cursor, resources);
    }

    @Override
    public void bindItem(AppPackageViewHolder holder, AppPackageViewModel vm, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(vm, "vm");
        holder.getNameView().setText(vm.getName());

        TextView packageNameView = holder.getPackageNameView();
        packageNameView.setText(vm.getPackageName());
        // 0 is View.VISIBLE; it is set on every bind because holders are reused across rows.
        packageNameView.setVisibility(0);

        TextView appHolderView = holder.getAppHolderView();
        appHolderView.setText(vm.getAppHolderName());
        TextView textView = holder.getRevisionView();
        textView.setText(vm.getRevisionToBeShown());
        // With a URL, full opacity is restored before loading. Without one, the icon is cleared so
        // a reused holder does not keep an earlier row's image.
        if (vm.getIconUrl() != null) {
            holder.getIconView().setImageAlpha(255);
            holder.getIconView().setImageUrl(vm.getIconUrl());
        } else {
            holder.getIconView().clear();
        }
        holder.getDistributionView().setVisibility(vm.getVisibilityOfDistributionType());
        // 0 is View.VISIBLE and 8 is View.GONE, so the mark takes no space when the package lacks
        // device capture.
        holder.getDeviceCaptureView().setVisibility(vm.getCanUseDeviceCapture() ? 0 : 8);
        holder.getNoteView().setText(vm.getNote());
        // The model holds a color resource id rather than a color, so it is resolved here against
        // the context.
        holder.getNoteView().setTextColor(ContextCompat.getColorStateList(getContext(), vm.getNoteTextColor()));
    }

    @Override
    public AppPackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed only for layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_package_item, parent, false);
        Intrinsics.checkNotNull(view);
        return new AppPackageViewHolder(view);
    }
}
