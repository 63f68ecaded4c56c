package permission

import android.Manifest
import android.os.Build

/** What a permission request is for, with the runtime permissions it asks. */
enum class Permission(vararg names: String) {
    POST_APP_UPDATE_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS),
    ACTIVATE_CAPTURE_FEATURE(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
    ),
    ACTIVATE_CAPTURE_FEATURE_NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS),
    ACTIVATE_REPLAY_CAPTURE_NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS),
    ACTIVATE_REPLAY_CAPTURE_RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    val permissions: List<String> = names.toList()
}
