package com.zenvevex.presentation.interrupt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.activity.ComponentDialog
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.zenvevex.R
import org.junit.Assert.assertEquals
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
        repeat(500) { what()?.let { return it }; Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        error("timed out")
    }

    private fun dialogOf(activity: TrampolineRequireApprovalActivity, tag: String) = waitFor {
        activity.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.findFragmentByTag(tag) as DialogFragment?
    }

    private fun resultOf(activity: Activity) = waitFor { activity.takeIf { it.isFinishing } }.let { shadowOf(it).resultCode }

    @Test
    fun aFreshInstallIsAskedTheLaunchAgreementAndDecliningOrAgreeingEndsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        val declining = open(null)
        (dialogOf(declining, "OnLaunchAgreementDialogFragment").requireDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        assertEquals(TrampolineRequireApprovalActivity.RESULT_DECLINED, resultOf(declining))

        val agreeing = open(null)
        val next = dialogOf(agreeing, "OnLaunchAgreementDialogFragment").requireDialog().findViewById<Button>(R.id.button)!!
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        next.performClick()
        assertEquals(Activity.RESULT_OK, resultOf(agreeing))

        // recorded: the next start asks nothing
        assertEquals(Activity.RESULT_OK, resultOf(open(null)))
    }
}
