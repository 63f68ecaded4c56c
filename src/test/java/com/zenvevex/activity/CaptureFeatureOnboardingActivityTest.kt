/*
 * Presses the onboarding screen's single button step by step and answers each permission request
 * it makes. grantAsked checks that exactly that one permission was requested and grants it on the
 * application. It then answers the request activity with RESULT_OK and a granted result, and idles
 * the looper so the screen moves to its next step. The test ends by expecting the title to show
 * the allow text.
 */
package com.zenvevex.activity

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.zenvevex.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptureFeatureOnboardingActivityTest {
    @Test
    fun asksForMediaThenNotificationsAndEndsWithCaptureOn() {
        val activity = Robolectric.buildActivity(CaptureFeatureOnboardingActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.button)!!
        // Each click idles the main looper, so the screen has handled the press before the next
        // step.
        fun click() = button.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        fun grantAsked(permission: String) {
            assertEquals(listOf(permission), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
            shadowOf(activity.application).grantPermissions(permission)
            // the system's answer to the request it was sent
            val asked = shadowOf(activity).nextStartedActivityForResult.intent
            // The request's result carries one PERMISSION_GRANTED under Android's
            // permission-results extra, matching the single permission requested.
            shadowOf(activity).receiveResult(asked, RESULT_OK,
                Intent(asked).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PERMISSION_GRANTED)))
            shadowOf(Looper.getMainLooper()).idle()
        }

        click() // what is this
        click() // start: no permission yet, the media step
        // This third press, on the media step, sends the READ_MEDIA_IMAGES request that grantAsked
        // checks.
        click()
        grantAsked(READ_MEDIA_IMAGES)
        click() // the notification step
        grantAsked(POST_NOTIFICATIONS)

        assertEquals(activity.getString(R.string.dg_common_permission_allow_text),
            activity.findViewById<TextView>(R.id.titleText)!!.text.toString())
    }
}
