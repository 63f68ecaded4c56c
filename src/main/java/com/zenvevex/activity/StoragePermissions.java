/*
 * Gates the image picker of CommentComposeActivity behind a storage read permission.
 * requestPermission opens the picker at once when the permission is already held; otherwise it
 * asks the system. The activity must forward its permission result to onPermissionResult, which
 * opens the picker only if everything was granted. Request code 0 ties the two calls together.
 */
package com.zenvevex.activity;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.extensions.ContextExtensionsKt;

final class StoragePermissions {

    /**
     * Only read access is requested: to images from Android 13 on, which grants no READ_EXTERNAL_STORAGE.
     */
    private static final String[] storagePermissions = {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE",
    };

    static void requestPermission(CommentComposeActivity activity) {
        if (hasSelfPermissions(activity, storagePermissions)) {
            activity.openImagePicker();
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }
    }

    static void onPermissionResult(CommentComposeActivity activity, int requestCode, int[] grantResults) {
        // Results for other request codes belong to other requests and are ignored.
        if (requestCode != 0) return;

        if (verifyPermissions(grantResults)) {
            activity.openImagePicker();
        }
    }

    private static boolean hasSelfPermissions(CommentComposeActivity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!ContextExtensionsKt.hasPermission(activity, permission)) return false;
        }
        return true;
    }

    /** True when there are results and every one is a grant. */
    private static boolean verifyPermissions(int[] grantResults) {
        // An empty array, as delivered when the request is interrupted, counts as denied.
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
