package app.installed;

import app.model.AppPackageStore;

import Q6.o_2;
import Q6.u_2;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvevex.App;
import com.zenvevex.api.entity.AppPackage;
import com.zenvevex.api.entity.Distribution;
import com.zenvevex.api.entity.v1.SdkFeature;

import app.collections.l_2;

import app.terms.MapJsonEncoder;

import app.text.h_2;

import R6.j_2;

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
        l_2.f(cursor, "cursor");
        l_2.f(resources, "resources");
        AppPackage installedAppPackage = AppPackageStore.fromCursor(cursor);
        l_2.e(installedAppPackage, "buildAppPackageFromCursor(...)");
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
        // iconUrl stays null when the icon is null or h_2.b0 holds. Otherwise it is used as is or
        // prefixed with App.getBaseUrl(), depending on h_2.J.
        if (iconUrlTemp != null && !h_2.b0(iconUrlTemp)) {
            iconUrl = h_2.J(iconUrlTemp, "/", false, 2, null) ? App.getBaseUrl() + iconUrlTemp : iconUrlTemp;
        }
        String distributionId = appPackage.getDistributionId();
        o_2 pair;
        // With a distribution id, the mark is shown (0) and the holder is the distribution title,
        // falling back to the owner's name. Without one, the mark is hidden (8) and the owner's
        // name is used.
        if (distributionId != null && !h_2.b0(distributionId)) {
            Distribution distribution = appPackage.getDistribution();
            String title;
            if (distribution == null || (title = distribution.getTitle()) == null) {
                title = appPackage.getAppOwner().getName();
            }
            pair = u_2.a(0, title);
        } else {
            pair = u_2.a(8, appPackage.getAppOwner().getName());
        }
        int n = ((Number) pair.a()).intValue();
        String appOwnerName = (String) pair.b();
        // Same head revision gives text 2131951654. An older or missing head gives 2131951655.
        // Both use color 2131100641. A newer head gives 2131951656 formatted with its revision in
        // Locale.US, with color 2131100636.
        o_2 pair2 = latestAppPackage != null && latestAppPackage.getRevision() == appPackage.getRevision() ? u_2.a(resources.getText(2131951654), 2131100641) : (latestAppPackage == null || latestAppPackage.getRevision() <= appPackage.getRevision()) ? u_2.a(resources.getText(2131951655), 2131100641) : u_2.a(String.format(Locale.US, resources.getString(2131951656), Arrays.copyOf(new Object[]{latestAppPackage.getRevision()}, 1)), 2131100636);
        o_2 pair3 = pair2;
        CharSequence note = (CharSequence) pair3.a();
        int revisionColorRes2 = ((Number) pair3.b()).intValue();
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
        l_2.f(cursor, "cursor");
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        int installedSerial = cursor.getInt(cursor.getColumnIndex("installed_serial")),
                serial = cursor.getInt(cursor.getColumnIndexOrThrow("serial"));
        int i = cursor.getColumnIndex("app_head_row_id");
        // For example, id 5, installed serial 3, serial 4 and head row 9 give "5,3,4,9". Without
        // the head column the key is "5,3,4".
        return i >= 0 ? j_2.N(new Object[]{id, installedSerial, serial, cursor.getLong(i)}, ",", null, null, 0, null, null, 62, null) : j_2.N(new Object[]{id, installedSerial, serial}, ",", null, null, 0, null, null, 62, null);
    }
}
