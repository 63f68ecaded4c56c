/*
 * Checks, on a Robolectric activity, the order of answers PermissionDecision.of gives for the
 * app-update notification permission: a rationale first, then a denial that still allows asking
 * again, and a grant once the application holds the permission.
 */
package permission

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionDecisionTest {
    @Test
    fun asksWithRationaleFirstThenDeniedOnceAskedAndNotToBeShownAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val permission = Permission.POST_APP_UPDATE_NOTIFICATIONS

        assertEquals(PermissionDecision.NeedsRationale(POST_NOTIFICATIONS), PermissionDecision.of(activity, permission))
        // These are the same arguments as the call above, but a different answer is expected, so
        // the result depends on the earlier call and these steps must keep this order.
        val denied = PermissionDecision.of(activity, permission)
        assertEquals(PermissionDecision.Denied(POST_NOTIFICATIONS, false), denied)
        assertEquals(true, denied.canAskAgain())

        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        assertEquals(PermissionDecision.Granted(POST_NOTIFICATIONS, false, true), PermissionDecision.of(activity, permission))
    }
}
