/*
 * Drives the display-name screen for distribution diary-beta against a local BackendStandIn. The
 * backend's URL is set as a system property before the activity is built. Each test types into the
 * edit field and clicks save through save(). One test waits for the screen to finish, then checks
 * the stored name and identity. The other checks that a blank name only sets an error. The server
 * and the property are cleared after every test.
 */
package com.zenvevex.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import app.core.DistributionPrefs
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A guest (no account) names itself in diary-beta, as the detail screen's change button opens the screen. */
@RunWith(RobolectricTestRunner::class)
class DistributionChangeDisplayNameActivityTest {
    /**
     * Field initializers run in declaration order, so the base URL property is already set when
     * the screen field below builds the activity; the URL is read back from url() rather than
     * assumed.
     */
    private val backend = BackendStandIn.start(0).also { System.setProperty(App.BASE_URL_PROPERTY, it.url()) }
    /**
     * setup() takes the activity through create, start and resume, so the screen is live before
     * any test body runs.
     */
    private val screen = Robolectric.buildActivity(DistributionChangeDisplayNameActivity::class.java,
        Intent(App.instance, DistributionChangeDisplayNameActivity::class.java).putExtra("distributionId", "diary-beta")).setup().get()

    @After
    fun stop() {
        // Stopping the server and clearing the property keep later tests from inheriting this base
        // URL.
        backend.stop()
        System.clearProperty(App.BASE_URL_PROPERTY)
    }

    private fun save(name: String) {
        screen.findViewById<EditText>(R.id.display_name_edit)!!.setText(name)
        screen.findViewById<android.view.View>(R.id.display_name_save)!!.performClick()
    }

    @Test
    fun aNewNameIsTakenByTheServerAndStoredForTheDistribution() {
        save("dear-diary")
        // Up to 200 rounds of idling the main looper and sleeping 25 ms, about five seconds; once
        // the screen is finishing the remaining rounds do nothing, and a timeout shows up as a
        // wrong result code below.
        repeat(200) { if (!screen.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("dear-diary", DistributionPrefs.getDisplayName(App.instance, "diary-beta"))
        assertNotNull(DistributionPrefs.getIdentity(App.instance, "diary-beta"))
    }

    @Test
    fun anEmptyNameIsRefusedBeforeAnythingIsSent() {
        // Two spaces rather than an empty string, so the error below holds only if whitespace-only
        // input counts as empty.
        save("  ")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(App.instance.getText(R.string.display_name_empty), screen.findViewById<EditText>(R.id.display_name_edit)!!.error)
        // The screen staying open shows the save did not complete.
        assertFalse(screen.isFinishing)
    }
}
