/*
 * Opens TrampolineRequireApprovalActivity with or without an account id and answers the dialogs it
 * shows. For a fresh install it shows the launch agreement. For a logged-in account it shows a new
 * terms version published by BackendStandIn. dialogOf finds a DialogFragment by tag in the child
 * fragment manager of the activity's first fragment. resultOf waits for the activity to finish and
 * reads its result code. The agreement is stored in AgreementPreferences, so one open's outcome
 * carries over to the next.
 */
package com.zenvevex.presentation.interrupt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.zenvevex.R
import app.account.AccountManager
import app.preference.AgreementPreferences
import app.terms.ApiClient
import app.terms.ApiFailure
import app.terms.ApiSuccess
import app.terms.SessionApi
import app.terms.ServiceRegistry
import app.terms.await
import backend.BackendStandIn
import com.zenvevex.App
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrampolineRequireApprovalActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** As MainActivity opens it for the pending approvals of an account (none: not logged in). */
    private fun open(accountId: String?) = Robolectric.buildActivity(TrampolineRequireApprovalActivity::class.java,
        Intent(app, TrampolineRequireApprovalActivity::class.java).putExtra(TrampolineRequireApprovalActivity.EXTRA_ACCOUNT_ID, accountId)).setup().get()

    private fun <T : Any> waitFor(what: () -> T?): T {
        // Up to 500 tries of a 10 ms sleep and a main-looper idle, about five seconds; the first
        // non-null value is returned.
        repeat(500) { what()?.let { return it }; Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        error("timed out")
    }

    private fun dialogOf(activity: TrampolineRequireApprovalActivity, tag: String) = waitFor {
        // The dialogs are children of the first fragment, not of the activity's own manager; the
        // lookup is null until shown, so waitFor retries.
        activity.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.findFragmentByTag(tag) as DialogFragment?
    }

    /**
     * The result code is read only after the activity is finishing, once it has set its result.
     */
    private fun resultOf(activity: Activity) = waitFor { activity.takeIf { it.isFinishing } }.let { shadowOf(it).resultCode }

    @Test
    fun aFreshInstallIsAskedTheLaunchAgreementAndDecliningOrAgreeingEndsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking { AgreementPreferences.open(app, "ola").setDeclined() } // not agreed, whatever ran before

        // Pressing back on the dialog counts as declining and must yield RESULT_DECLINED.
        val declining = open(null)
        (dialogOf(declining, "OnLaunchAgreementDialogFragment").requireDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        assertEquals(TrampolineRequireApprovalActivity.RESULT_DECLINED, resultOf(declining))

        val agreeing = open(null)
        // The same button is clicked twice, with the looper idled between, so the first click's
        // work runs before the second; only then is the result OK.
        val next = dialogOf(agreeing, "OnLaunchAgreementDialogFragment").requireDialog().findViewById<Button>(R.id.button)!!
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        next.performClick()
        assertEquals(Activity.RESULT_OK, resultOf(agreeing))

        // recorded: the next start asks nothing
        assertEquals(Activity.RESULT_OK, resultOf(open(null)))
    }

    @Test
    fun aNewTermsVersionOnTheServerIsAskedForAndItsAcceptanceReachesIt() {
        val backend = BackendStandIn.start(0)
        System.setProperty(App.BASE_URL_PROPERTY, backend.url())
        val accounts = AccountManager.get(app)
        try {
            // Logs in through SessionApi on this backend, then stores and selects the account with
            // the returned user and token.
            val login = runBlocking { await(ServiceRegistry.get(SessionApi::class.java).login("alice@example.com", "alice-pass", RequestContext.empty)) }
            (login as ApiSuccess).value.results.let { accounts.login("<legacy>", it.user, it.apiToken) }
            accounts.selectAccount("<legacy>")
            // The launch agreement is already recorded, so only the terms dialog should appear.
            runBlocking { AgreementPreferences.open(app, "ola").setAgreed() }
            // The newly published terms must be fetched by the activity opened for this account.
            backend.endpoints.publishTerms("<p>Terms, version 2</p>")

            val activity = open("<legacy>")
            val terms = dialogOf(activity, "NewTermsOfUseAgreementFragment").requireDialog() as AlertDialog
            // The message loads asynchronously and is polled; it must start with the plain text,
            // without the published markup.
            waitFor { terms.findViewById<TextView>(android.R.id.message)!!.text.takeIf { it.startsWith("Terms, version 2") } }
            terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals(Activity.RESULT_OK, resultOf(activity))
            // After acceptance, the terms-update query must return ApiFailure, showing the server
            // has no pending update for this account.
            assertTrue(runBlocking { ApiClient(app).getTermsOfUseUpdate() } is ApiFailure)
        } finally {
            // The account, server and property are removed even when an assertion fails, so later
            // tests start clean.
            accounts.removeAccount("<legacy>")
            backend.stop()
            System.clearProperty(App.BASE_URL_PROPERTY)
        }
    }
}
