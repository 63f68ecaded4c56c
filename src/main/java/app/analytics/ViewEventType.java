/*
 * Enumerates three view and click event kinds, each carrying a fixed lowercase string returned by
 * getValue().
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ViewEventType {
    VIEW_SCREEN("view_screen"),
    VIEW_COMPONENT("view_component"),
    CLICK_COMPONENT("click_component");

    /**
     * Kotlin-style entries list built from values() when the class loads.
     */
    private static final EnumEntries<ViewEventType> entries = EnumEntriesKt.enumEntries(values());

    private final String value;

    ViewEventType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
