/*
 * Exercises two dialogs from a bare Host activity that implements
 * PostNotificationsRationaleDialog.Callback and records the permission it is given. The overlay
 * test installs three packages into the shadow package manager and reads the warning's message.
 * The rationale test confirms the dialog and checks how PermissionDecision changes after the
 * request.
 */
package app.dialogs

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.SYSTEM_ALERT_WINDOW
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.update.notify.PostNotificationsRationaleDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import permission.Permission
import permission.PermissionDecision

@RunWith(RobolectricTestRunner::class)
class WarningDialogsTest {
    /**
     * The dialog's confirmation arrives through this callback. confirmed stays null until then.
     */
    class Host : AppCompatActivity(), PostNotificationsRationaleDialog.Callback {
        var confirmed: Permission? = null
        override fun onRationaleConfirmed(permission: Permission) { confirmed = permission }
    }

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity.
     */
    private val host = Robolectric.buildActivity(Host::class.java).setup().get()
    /**
     * The getter re-reads the latest dialog on each use.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun overlayWarningListsTheAppsThatMayDrawOverOthersButNotTheExemptOnes() {
        // One package requests the overlay permission, one is the system UI and one requests
        // nothing; only the first should be listed.
        for ((name, permissions) in listOf("com.example.bubbles" to arrayOf(SYSTEM_ALERT_WINDOW),
            "com.android.systemui" to arrayOf(SYSTEM_ALERT_WINDOW), "com.example.plain" to arrayOf())) {
            shadowOf(host.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                requestedPermissions = permissions
            })
        }
        OverlayWarnings.showOverlayAppWarning(host.supportFragmentManager)
        // The dialog is shown through the fragment manager, whose transaction runs only when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle()

        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // Only lines naming these packages are compared, with the "* " bullet removed, so any
        // other installed apps do not matter.
        assertEquals(listOf("com.example.bubbles"), message.lines().filter { "example" in it || "systemui" in it }.map { it.removePrefix("* ") })
    }

    @Test
    fun aDenialAfterTheConfirmedRationaleIsNotAskedAgain() {
        val permission = Permission.POST_APP_UPDATE_NOTIFICATIONS
        // Before any request, the permission needs a rationale.
        assertEquals(PermissionDecision.NeedsRationale(POST_NOTIFICATIONS), PermissionDecision.of(host, permission))
        PostNotificationsRationaleDialog.show(host.supportFragmentManager, true)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        // Idling lets the click's callback and the permission request run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(permission, host.confirmed)

        val afterRequest = PermissionDecision.of(host, permission)
        // Robolectric does not grant the request, so the decision becomes Denied, and canAskAgain
        // reports false.
        assertEquals(PermissionDecision.Denied(POST_NOTIFICATIONS, true), afterRequest)
        assertFalse(afterRequest.canAskAgain())
    }
}
