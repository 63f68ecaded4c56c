/*
 * Runs LoginActivity against the StandIn backend through several cases: email and password, a
 * token link, a blank email, a wrong password and an unregistered device. It then drives
 * LogoutFragment in a small host activity. open() builds the activity and waits until either the
 * form's button or a choose_regular_login view exists. logIn fills both fields and clicks the
 * button. error() returns the hint text only while it is visible. token is null whenever no login
 * has been stored.
 */
package com.zenvevex.presentation.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.account.AccountManager
import app.deploy.SdkInstance
import app.logout.LogoutFragment
import app.terms.SessionApiClient
import com.zenvevex.App
import com.zenvevex.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.StandIn

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule val standIn = StandIn()
    /**
     * These are getters, so each use reads the latest account and token state.
     */
    private val accounts get() = AccountManager.get(standIn.app)
    private val token get() = accounts.getAccountToken("<legacy>")

    /**
     * The wait accepts either layout, but logIn needs button_1, so every test that calls it relies
     * on the form being shown.
     */
    private fun open(intent: Intent = Intent(standIn.app, LoginActivity::class.java)) =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { standIn.until { it.findViewById<View>(R.id.button_1) != null || it.findViewById<View>(R.id.choose_regular_login) != null } }

    /**
     * requireViewById throws if a view is missing, so a changed layout fails at once.
     */
    private fun LoginActivity.logIn(email: String, password: String) {
        requireViewById<TextView>(R.id.edit_text_1).text = email
        requireViewById<TextView>(R.id.edit_text_2).text = password
        requireViewById<View>(R.id.button_1).performClick()
    }

    private fun LoginActivity.error() = requireViewById<TextView>(R.id.hint_text).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun emailAndPasswordLogInAndStoreTheAccount() {
        // Marking the device registered lets login go straight to the server; the
        // unregistered-device test skips this call.
        App.markDeviceRegistered(standIn.app, true)
        val activity = open()
        activity.logIn("bob@example.com", "bob-pass")
        standIn.until { activity.isFinishing }
        // token!! throws if nothing was stored.
        assertTrue(token!!.isNotEmpty())
    }

    @Test
    fun aBlankEmailShowsItsErrorAndSendsNothing() {
        App.markDeviceRegistered(standIn.app, true)
        val activity = open()
        activity.logIn(" ", "bob-pass")
        standIn.until { activity.requireViewById<TextView>(R.id.edit_text_1).error != null }
        assertEquals(activity.getString(R.string.error_email_blank), activity.requireViewById<TextView>(R.id.edit_text_1).error.toString())
        // An empty request list shows that validation stopped the login before any HTTP call.
        assertEquals(emptyList<String>(), standIn.backend.requests)
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        App.markDeviceRegistered(standIn.app, true)
        val activity = open()
        activity.logIn("bob@example.com", "wrong")
        standIn.until { activity.error() != null }
        // The server's rejection is shown as this string, and no token is stored.
        assertEquals(activity.getString(R.string.error_logout_invalid_credentials), activity.error())
        assertNull(token)
    }

    @Test
    fun aTokenLinkLogsIn() {
        App.markDeviceRegistered(standIn.app, true)
        // The link combines the base URL, a login token and this device's instanceId;
        // SdkInstance.create must yield the same id each time it is called here.
        val link = Uri.parse("${App.baseUrl}/login?token=bob-link-token&device_token=${SdkInstance.create(standIn.app).instanceId}")
        val activity = open(Intent(Intent.ACTION_VIEW, link, standIn.app, LoginActivity::class.java))
        standIn.until { activity.isFinishing }
        assertTrue(token!!.isNotEmpty())
    }

    @Test
    fun aLoginFromAnUnregisteredDeviceRegistersItWithTheServerFirst() {
        val activity = open()
        activity.logIn("bob@example.com", "bob-pass")
        standIn.until { activity.error() != null }
        // The first attempt shows the device-pending error and leaves unique work named
        // update-device queued.
        assertEquals(activity.getString(R.string.error_logout_device_pending), activity.error())

        // single() requires exactly one work item under that unique name.
        val work = WorkManager.getInstance(standIn.app).getWorkInfosForUniqueWork("update-device").get().single()
        // The work does not run until the test driver marks its constraints met.
        WorkManagerTestInitHelper.getTestDriver(standIn.app)!!.setAllConstraintsMet(work.id)
        standIn.until { WorkManager.getInstance(standIn.app).getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        // The device record the server received must carry this device's instance id.
        val device = standIn.backend.endpoints.posted.single { it["kind"] == "device" }
        assertEquals(SdkInstance.create(standIn.app).instanceId, device["instance_id"])

        // Once the device is registered, the same credentials log in.
        activity.logIn("bob@example.com", "bob-pass")
        standIn.until { activity.isFinishing }
        assertTrue(token!!.isNotEmpty())
    }

    /** LogoutFragment's host (MainActivity hosts it in the app). */
    class LogoutHost : AppCompatActivity(), LogoutFragment.Listener {
        /**
         * The test polls this flag to learn that the fragment has removed the credentials.
         */
        var deleted = false

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the AppCompat views inflate with it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            // The fragment is added only on first creation; after recreation the fragment manager
            // restores it, so no second copy is added.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(android.R.id.content, LogoutFragment()).commit()
        }

        override fun onCredentialDeleted() {
            deleted = true
        }

        /**
         * onFinish does nothing, so the host stays open while the assertions run.
         */
        override fun onFinish() = Unit
    }

    @Test
    fun logOutClearsTheAccount() {
        // Logs in directly through SessionApiClient and selects the account, so only the logout
        // path goes through the UI.
        runBlocking { SessionApiClient(standIn.app).doLogin(email = "bob@example.com", password = "bob-pass") }
        accounts.selectAccount("<legacy>")
        val host = Robolectric.buildActivity(LogoutHost::class.java).setup().get()
        standIn.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Once the callback fires, both the token and the current account must be gone.
        standIn.until { host.deleted }
        assertNull(token)
        assertNull(accounts.currentAccount)
    }
}
