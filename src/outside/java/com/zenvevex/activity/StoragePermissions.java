package com.zenvevex.activity;

import V7.a_2;

import androidx.core.app.ActivityCompat;

final class StoragePermissions {

    /**
     * Only read access is requested.
     */
    private static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    /**
     * Opens the picker at once when access is already held. Otherwise it asks, and the answer
     * arrives in onPermissionResult.
     */
    static void requestPermission(CommentComposeActivity activity) {
        if (a_2.b(activity, storagePermissions)) {
            activity.openImagePicker();
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }
    }

    static void onPermissionResult(CommentComposeActivity activity, int requestCode, int[] grantResults) {
        // 0 must match the request code passed in requestPermission. Results for other requests
        // are ignored.
        if (requestCode != 0) return;

        if (a_2.d(grantResults)) {
            activity.openImagePicker();
        }
    }
}
