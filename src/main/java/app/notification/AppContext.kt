/*
 * Cancels pending notifications through the App's manager; applicationContext must be an App, else
 * the cast throws.
 */
package app.notification

import android.content.Context
import com.zenvevex.App

fun Context.cancelPendingNotifications() {
    (applicationContext as App).notificationManager.cancelPending()
}
