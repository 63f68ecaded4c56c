/*
 * Identifies one notification by a list of context objects, seeded with a tag string, and posts or
 * cancels it through NotificationManagerCompat. Both the id and the tag come from the objects'
 * hash codes, so instances holding the same objects address the same notification. withContext
 * derives a new instance and leaves this one unchanged.
 */
package app.notification

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.extensions.ContextExtensionsKt
import logging.AppLogHub
import java.util.LinkedList

class NotificationContext(
    private val appContext: Context,
    private val contexts: LinkedList<Any>,
    private val notificationManager: NotificationManagerCompat
) {
    /**
     * Hashes are sorted before folding, so insertion order is irrelevant. For example, [3, 1]
     * sorts to [1, 3] and folds to 31*1+3 = 34, giving "34". An empty list makes reduce throw.
     */
    val tagKey
        get() = contexts.map { it.hashCode() }.sorted().reduce { acc, i -> 31 * acc + i }.toString()

    val id get() = tagKey.hashCode()

    constructor(tag: String, context: Context) :
        this(tag, context, NotificationManagerCompat.from(context))

    constructor(tag: String, context: Context, notificationManager: NotificationManagerCompat) :
        this(context.applicationContext, LinkedList<Any>().apply { add(tag) }, notificationManager)

    /**
     * Equality and hashing both go only through tagKey, which keeps them consistent.
     */
    override fun hashCode(): Int {
        return tagKey.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationContext

        if (tagKey != other.tagKey) return false

        return true
    }

    fun notify(notification: Notification): Boolean = notifyWithPermissionCheck(notification)

    fun cancel() = cancelNotification()

    /**
     * withTag must match the posting call, because a tagged and an untagged notification with the
     * same id are distinct.
     */
    fun cancelNotification(withTag: Boolean = false) {
        if (withTag) {
            notificationManager.cancel(tagKey, id)
        } else {
            notificationManager.cancel(id)
        }
    }

    /**
     * On Android 13 and later, returns false without posting when POST_NOTIFICATIONS is missing.
     */
    fun notifyWithPermissionCheck(notification: Notification, withTag: Boolean = false): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!ContextExtensionsKt.hasPermission(appContext, POST_NOTIFICATIONS)) {
                AppLogHub.warn(
                    "notification permission is required before calling ${NotificationContext::class.java.name}#notify"
                )
                return false
            }
        }

        if (withTag) {
            notificationManager.notify(tagKey, id, notification)
        } else {
            notificationManager.notify(id, notification)
        }

        return true
    }

    fun withContext(context: Any, vararg contexts: Any): NotificationContext {
        // Copies the list so the receiver's contexts stay untouched.
        val list = LinkedList(this.contexts)
        list.add(context)
        list.addAll(contexts)
        return NotificationContext(appContext, list, notificationManager)
    }
}
