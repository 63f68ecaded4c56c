package app.installed;

import com.zenvevex.R;
import kotlin.jvm.internal.Intrinsics;

import app.model.AppPackageStore;

import kotlin.Pair;
import kotlin.TuplesKt;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvevex.App;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.zenvevex.api.entity.v1.SdkFeature;


import app.terms.MapJsonEncoder;

import kotlin.text.StringsKt;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

public final class AppPackageCursorKt {
    /**
     * Build the view model which is shown in the recycler view from the cursor.
     *
     * @param resources  the resources for the messages and colors
     * @return the view model
     */
    @SuppressLint("Range")
    public static final AppPackageViewModel toViewModel(Cursor cursor, Resources resources) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        Intrinsics.checkNotNullParameter(resources, "resources");
        AppPackage installedAppPackage = AppPackageStore.fromCursor(cursor);
        Intrinsics.checkNotNullExpressionValue(installedAppPackage, "buildAppPackageFromCursor(...)");
        AppPackage latestAppPackage = null;
        // The head column is optional. When it is absent, latestAppPackage stays null and the note
        // treats the row as having no newer revision.
        int i = cursor.getColumnIndex("app_head_json");
        if (i >= 0) {
            String string = cursor.getString(cursor.getColumnIndexOrThrow("app_head_json"));
            latestAppPackage = MapJsonEncoder.fromJson(string, AppPackage.class);
        }
        AppPackage appPackage = installedAppPackage;
        String revisionToBeShown = appPackage.getName();
        String packageName = appPackage.getPackageName();
        String iconUrlTemp = appPackage.getIcon();
        String iconUrl = null;
        // iconUrl stays null when the icon is null or blank. Otherwise it is used as is, or prefixed
        // with App.getBaseUrl() when it starts with "/".
        if (iconUrlTemp != null && !StringsKt.isBlank(iconUrlTemp)) {
            iconUrl = iconUrlTemp.startsWith("/") ? App.getBaseUrl() + iconUrlTemp : iconUrlTemp;
        }
        String distributionId = appPackage.getDistributionId();
        Pair pair;
        // With a distribution id, the mark is shown (0) and the holder is the distribution title,
        // falling back to the owner's name. Without one, the mark is hidden (8) and the owner's
        // name is used.
        if (distributionId != null && !StringsKt.isBlank(distributionId)) {
            Distribution distribution = appPackage.getDistribution();
            String title;
            if (distribution == null || (title = distribution.getTitle()) == null) {
                title = appPackage.getAppOwner().getName();
            }
            pair = TuplesKt.to(0, title);
        } else {
            pair = TuplesKt.to(8, appPackage.getAppOwner().getName());
        }
        int n = ((Number) pair.getFirst()).intValue();
        String appOwnerName = (String) pair.getSecond();
        // Same head revision gives text R.string.note_revision_up_to_date. An older or missing head
        // gives R.string.note_revision_no_newer. Both use color R.color.note_normal. A newer head
        // gives R.string.note_revision_newer formatted with its revision in Locale.US, with color
        // R.color.note_update_available.
        Pair pair2 = latestAppPackage != null && latestAppPackage.getRevision() == appPackage.getRevision() ? TuplesKt.to(resources.getText(R.string.note_revision_up_to_date), R.color.note_normal) : (latestAppPackage == null || latestAppPackage.getRevision() <= appPackage.getRevision()) ? TuplesKt.to(resources.getText(R.string.note_revision_no_newer), R.color.note_normal) : TuplesKt.to(String.format(Locale.US, resources.getString(R.string.note_revision_newer), Arrays.copyOf(new Object[]{latestAppPackage.getRevision()}, 1)), R.color.note_update_available);
        Pair pair3 = pair2;
        CharSequence note = (CharSequence) pair3.getFirst();
        int revisionColorRes2 = ((Number) pair3.getSecond()).intValue();
        // The first argument is the package's name, and the revision shows as '#' plus the number,
        // e.g. 12 gives "#12".
        return new AppPackageViewModel(revisionToBeShown, packageName, appOwnerName, iconUrl, '#' + String.valueOf(appPackage.getRevision()), n, note, revisionColorRes2, appPackage.getSdkFeatures().contains(SdkFeature.DeviceCapture.INSTANCE));
    }

    /**
     * Make a key for the cursor
     * @return the id, installed serial and serial joined by commas, followed by the app head row id if the cursor has that column
     */
    @SuppressLint("Range")
    public static final String buildCursorKey(Cursor cursor) {
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        int installedSerial = cursor.getInt(cursor.getColumnIndex("installed_serial")),
                serial = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
        int i = cursor.getColumnIndex("app_head_row_id");
        // For example, id 5, installed serial 3, serial 4 and head row 9 give "5,3,4,9". Without
        // the head column the key is "5,3,4".
        return i >= 0 ? TextUtils.join(",", new Object[]{id, installedSerial, serial, cursor.getLong(i)}) : TextUtils.join(",", new Object[]{id, installedSerial, serial});
    }
}
