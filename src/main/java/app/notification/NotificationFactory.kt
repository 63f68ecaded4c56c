/*
 * Defines five notification channels by id and hands out NotificationCompat builders bound to one
 * of them, each with the status-bar icon set. Every builder call runs initialize first, so the
 * channels exist even if start-up never created them. Creating a channel that already exists does
 * not reset the settings the user chose for it.
 */
package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zenvevex.R

/** The app's notification channels, and a builder on the right channel for each kind of notification. */
object NotificationFactory {
    /**
     * The system keeps channels by id; renaming an id creates a new channel and leaves the old one
     * in the user's settings.
     */
    private const val CHANNEL_DEFAULT = "default"
    private const val CHANNEL_ONGOING = "ongoing"
    private const val CHANNEL_UPDATE = "update"
    private const val CHANNEL_COMMENT = "comment"
    private const val CHANNEL_LOGIN = "login"

    /** Creates the channels; called once at start-up. */
    @JvmStatic
    fun initialize(context: Context) {
        // Android versions below O have no channels, and NotificationCompat ignores the channel id
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // Login is high importance and ongoing is low; the other channels use the default
        // importance.
        listOf(
            NotificationChannel(CHANNEL_DEFAULT, context.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(CHANNEL_ONGOING, context.getString(R.string.notification_channel_ongoing), NotificationManager.IMPORTANCE_LOW),
            NotificationChannel(CHANNEL_UPDATE, context.getString(R.string.notification_channel_update), NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(CHANNEL_COMMENT, context.getString(R.string.notification_channel_comment), NotificationManager.IMPORTANCE_DEFAULT),
            NotificationChannel(CHANNEL_LOGIN, context.getString(R.string.notification_channel_login), NotificationManager.IMPORTANCE_HIGH),
        ).forEach(manager::createNotificationChannel)
    }

    private fun builder(context: Context, channel: String): NotificationCompat.Builder {
        initialize(context)
        return NotificationCompat.Builder(context, channel).setSmallIcon(R.drawable.ic_status_bar)
    }

    @JvmStatic
    fun createBuilder(context: Context) = builder(context, CHANNEL_DEFAULT)

    @JvmStatic
    fun createOngoingBuilder(context: Context) = builder(context, CHANNEL_ONGOING).setOngoing(true)

    @JvmStatic
    fun newUpdateBuilder(context: Context) = builder(context, CHANNEL_UPDATE).setAutoCancel(true)

    @JvmStatic
    fun newCommentBuilder(context: Context) = builder(context, CHANNEL_COMMENT).setAutoCancel(true)

    @JvmStatic
    fun newLoginBuilder(context: Context) = builder(context, CHANNEL_LOGIN).setAutoCancel(true)
}
