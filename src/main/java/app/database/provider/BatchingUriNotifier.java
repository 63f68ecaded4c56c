/*
 * Sends batched content-change notifications. The URI lists held by UriStore are keyed by change
 * kind: insert, update or delete. flush hands each list to ContentResolver.notifyChange and then
 * empties the store. The overload and flags used depend on the device's API level. An unrecognized
 * key throws IllegalStateException partway through. Lists handled before it have already been
 * notified, and the store is not cleared.
 */
package app.database.provider;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;


final class BatchingUriNotifier extends UriStore {
    private final ContentResolver contentResolver;

    public BatchingUriNotifier(ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        this.contentResolver = contentResolver;
    }

    @Override
    public void flush() {
        Set<Map.Entry<String, List<Uri>>> menuItems = getUriLists().entrySet();
        // Lists are sent in whatever order the map's entry set yields.
        for (Map.Entry entry : menuItems) {
            String key = (String) entry.getKey();
            List value = (List) entry.getValue();
            String insertListKey = UriStore.lookupInsertKey();
            // Keys are matched by value with null-safe equality against the three keys UriStore
            // reports.
            if (Intrinsics.areEqual(key, insertListKey)) {
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 30 the collection overload sends the whole list in one call, with the
                // flag this branch assigns to its kind: 4 here, 8 for update and 16 for delete.
                if (sdkInt >= 30) {
                    this.contentResolver.notifyChange(value, null, 4);
                } else if (sdkInt >= 24) {
                    Iterator it = value.iterator();
                    while (it.hasNext()) {
                        Uri uri = (Uri) it.next();
                        this.contentResolver.notifyChange(uri, null, 0);
                    }
                } else {
                    Iterator it2 = value.iterator();
                    while (it2.hasNext()) {
                        Uri uri2 = (Uri) it2.next();
                        this.contentResolver.notifyChange(uri2, (ContentObserver) null, false);
                    }
                }
            } else {
                String updateListKey = UriStore.lookupUpdateKey();
                if (Intrinsics.areEqual(key, updateListKey)) {
                    int sdkInt2 = Build.VERSION.SDK_INT;
                    if (sdkInt2 >= 30) {
                        this.contentResolver.notifyChange(value, null, 8);
                    } else if (sdkInt2 >= 24) {
                        Iterator it3 = value.iterator();
                        while (it3.hasNext()) {
                            Uri uri3 = (Uri) it3.next();
                            this.contentResolver.notifyChange(uri3, null, 0);
                        }
                    } else {
                        Iterator it4 = value.iterator();
                        while (it4.hasNext()) {
                            Uri uri4 = (Uri) it4.next();
                            this.contentResolver.notifyChange(uri4, (ContentObserver) null, false);
                        }
                    }
                } else {
                    String deleteListKey = UriStore.lookupDeleteKey();
                    if (Intrinsics.areEqual(key, deleteListKey)) {
                        int sdkInt3 = Build.VERSION.SDK_INT;
                        if (sdkInt3 >= 30) {
                            this.contentResolver.notifyChange(value, null, 16);
                        } else if (sdkInt3 >= 24) {
                            Iterator it5 = value.iterator();
                            while (it5.hasNext()) {
                                Uri uri5 = (Uri) it5.next();
                                this.contentResolver.notifyChange(uri5, null, 0);
                            }
                        } else {
                            Iterator it6 = value.iterator();
                            while (it6.hasNext()) {
                                Uri uri6 = (Uri) it6.next();
                                this.contentResolver.notifyChange(uri6, (ContentObserver) null, false);
                            }
                        }
                    } else {
                        // Throwing here skips the clear below, so the remaining lists stay
                        // pending.
                        String mgs = key + " is unknown";
                        throw new IllegalStateException(mgs.toString());
                    }
                }
            }
        }
        // Clearing only after every list is sent means the next flush carries just the URIs added
        // after this one.
        getUriLists().clear();
    }
}
