package com.zenvevex.service

import android.app.PendingIntent
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat

/** Copies the text of a notification action (a capture's URL) to the clipboard. */
class ClipboardActionService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val text = intent?.getStringExtra(EXTRA_TEXT)
        if (text != null) {
            ContextCompat.getSystemService(this, ClipboardManager::class.java)
                ?.setPrimaryClip(ClipData.newPlainText(intent.getStringExtra(EXTRA_LABEL), text))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        private const val EXTRA_LABEL = "e.label"
        private const val EXTRA_TEXT = "e.text"

        @JvmStatic
        fun shouldOfferCopy(context: Context): Boolean =
            ContextCompat.getSystemService(context, ClipboardManager::class.java) != null

        @JvmStatic
        fun createCopyIntent(context: Context, label: String, text: String): PendingIntent? {
            val intent = Intent(context, ClipboardActionService::class.java)
                .putExtra(EXTRA_LABEL, label)
                .putExtra(EXTRA_TEXT, text)
            return PendingIntentCompat.getService(context, text.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT, false)
        }
    }
}
