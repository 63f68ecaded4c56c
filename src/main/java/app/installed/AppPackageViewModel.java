/*
 * Immutable value holding what one app package row displays: texts, an optional icon URL, a
 * visibility constant, the note and its color resource id, and a device-capture flag.
 * AppPackageCursorKt.toViewModel builds it, and AppPackageAdapter.bindItem reads it through the
 * getters. equals, hashCode and toString cover all nine fields in the same order, so two models
 * are equal only when every displayed value matches.
 */
package app.installed;

import kotlin.jvm.internal.Intrinsics;


public final class AppPackageViewModel {
    private final String name;
    private final String packageName;
    private final String appHolderName;
    /**
     * Null when the package has no usable icon; the adapter then clears the image.
     */
    private final String iconUrl;
    /**
     * Built by toViewModel as '#' followed by the revision number, for example #12.
     */
    private final String revisionToBeShown;
    /**
     * A View visibility value: toViewModel passes 0 (visible) when a distribution id is set and 8
     * (gone) otherwise.
     */
    private final int visibilityOfDistributionType;
    /**
     * A CharSequence because it may come from resources.getText and keep styling.
     */
    private final CharSequence note;
    private final int noteTextColor;
    /**
     * True when the package's SDK features include DeviceCapture.
     */
    private final boolean canUseDeviceCapture;

    public AppPackageViewModel(String name, String packageName, String appHolderName, String iconUrl, String revisionToBeShown, int visibilityOfDistributionType, CharSequence note, int noteTextColor, boolean canUseDeviceCapture) {
        // iconUrl is the only reference field not null-checked, and hashCode treats it as
        // possibly null.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(appHolderName, "appHolderName");
        Intrinsics.checkNotNullParameter(revisionToBeShown, "revisionToBeShown");
        Intrinsics.checkNotNullParameter(note, "note");
        this.name = name;
        this.packageName = packageName;
        this.appHolderName = appHolderName;
        this.iconUrl = iconUrl;
        this.revisionToBeShown = revisionToBeShown;
        this.visibilityOfDistributionType = visibilityOfDistributionType;
        this.note = note;
        this.noteTextColor = noteTextColor;
        this.canUseDeviceCapture = canUseDeviceCapture;
    }

    public final String getAppHolderName() {
        return this.appHolderName;
    }

    public final boolean getCanUseDeviceCapture() {
        return this.canUseDeviceCapture;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final CharSequence getNote() {
        return this.note;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppPackageViewModel)) return false;

        AppPackageViewModel appPackageViewModel = (AppPackageViewModel) obj;

        if (!Intrinsics.areEqual(this.name, appPackageViewModel.name)) return false;
        if (!Intrinsics.areEqual(this.packageName, appPackageViewModel.packageName)) return false;
        if (!Intrinsics.areEqual(this.appHolderName, appPackageViewModel.appHolderName)) return false;
        if (!Intrinsics.areEqual(this.iconUrl, appPackageViewModel.iconUrl)) return false;
        if (!Intrinsics.areEqual(this.revisionToBeShown, appPackageViewModel.revisionToBeShown)) return false;
        if (this.visibilityOfDistributionType != appPackageViewModel.visibilityOfDistributionType) return false;
        // Compared with equals, so a String never equals a non-String CharSequence with the same
        // characters.
        if (!Intrinsics.areEqual(this.note, appPackageViewModel.note)) return false;
        if (this.noteTextColor != appPackageViewModel.noteTextColor) return false;
        return this.canUseDeviceCapture == appPackageViewModel.canUseDeviceCapture;
    }

    public final int getNoteTextColor() {
        return this.noteTextColor;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getRevisionToBeShown() {
        return this.revisionToBeShown;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the multiplier 31 in constructor order, and a null iconUrl
        // contributes 0; int overflow wraps silently.
        int result = ((((((this.name.hashCode() * 31) + this.packageName.hashCode()) * 31) + this.appHolderName.hashCode()) * 31) + (this.iconUrl == null ? 0 : this.iconUrl.hashCode())) * 31;
        // The int fields are added as they are, and the boolean uses Boolean.hashCode: 1231 for
        // true, 1237 for false.
        return (((((((((result + this.revisionToBeShown.hashCode()) * 31) + this.visibilityOfDistributionType) * 31) + this.note.hashCode()) * 31) + this.noteTextColor) * 31) + Boolean.hashCode(this.canUseDeviceCapture));
    }

    public final int getVisibilityOfDistributionType() {
        return this.visibilityOfDistributionType;
    }

    @Override
    public String toString() {
        return "AppPackageViewModel(name=" + this.name + ", packageName=" + this.packageName + ", appHolderName=" + this.appHolderName + ", iconUrl=" + this.iconUrl + ", revisionToBeShown=" + this.revisionToBeShown + ", visibilityOfDistributionType=" + this.visibilityOfDistributionType + ", note=" + this.note + ", noteTextColor=" + this.noteTextColor + ", canUseDeviceCapture=" + this.canUseDeviceCapture + ")";
    }
}
