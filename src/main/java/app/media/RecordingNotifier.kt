package app.media

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.core.app.PendingIntentCompat
import androidx.core.app.ServiceCompat
import app.notification.NotificationFactory
import app.replay.RecordState
import com.zenvevex.R
import com.zenvevex.activity.ReplayCapturePreviewActivity

/**
 * The replay capture's notifications: the ongoing one that keeps the recording service in the foreground, with a
 * stop action, and the one left behind when the recording ends, which tells why it ended.
 */
class RecordingNotifier(private val service: Service, private val stopPendingIntent: PendingIntent) {
    private var completed = false
    private var failed = false
    private var cancelled = false
    private var captureId: String? = null

    private val manager get() = service.getSystemService(NotificationManager::class.java)!!

    private fun ongoing(state: RecordState) = NotificationFactory.createOngoingBuilder(service)
        .setContentTitle(service.getString(R.string.replay_capture_notification_title))
        .setContentText(service.getString(if (state == RecordState.PAUSED) R.string.replay_capture_notification_paused else R.string.replay_capture_notification_recording))
        .addAction(0, service.getString(R.string.replay_capture_notification_stop), stopPendingIntent)
        .build()

    fun startForeground() {
        ServiceCompat.startForeground(service, ONGOING_ID, ongoing(RecordState.INITIALIZING), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
    }

    fun updateNotificationForState(state: RecordState) {
        // Once the recording has stopped, the ongoing notification is on its way out and is not posted again.
        if (state == RecordState.STOPPED || state == RecordState.RELEASED) return
        manager.notify(ONGOING_ID, ongoing(state))
    }

    fun showReleasedNotification() {
        val text = when {
            completed -> R.string.replay_capture_notification_crashed
            failed -> R.string.replay_capture_notification_uninstalled
            cancelled -> R.string.replay_capture_notification_logged_out
            else -> R.string.replay_capture_notification_stopped
        }
        val builder = NotificationFactory.createBuilder(service)
            .setContentTitle(service.getString(R.string.replay_capture_notification_title))
            .setContentText(service.getString(text))
            .setStyle(NotificationCompat.BigTextStyle().bigText(service.getString(text)))
            .setAutoCancel(true)
        // A crash replay opens the preview of its capture, where it can be posted.
        captureId?.let { id -> ReplayCapturePreviewActivity.createIntent(service, id) }?.let {
            builder.setContentIntent(PendingIntentCompat.getActivity(service, RELEASED_ID, it, PendingIntent.FLAG_UPDATE_CURRENT, false))
        }
        manager.notify(RELEASED_ID, builder.build())
    }

    fun setCompleted(value: Boolean) { completed = value }

    fun setFailed(value: Boolean) { failed = value }

    fun setCancelled(value: Boolean) { cancelled = value }

    fun setCaptureId(value: String) { captureId = value }

    private companion object {
        const val ONGOING_ID = 0x5243
        const val RELEASED_ID = 0x5244
    }
}
