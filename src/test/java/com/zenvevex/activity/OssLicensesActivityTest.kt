/*
 * Opens the licenses list, waits for rows and checks the first three library names. It then clicks
 * rows. The third row starts an ACTION_VIEW intent to a terms page. The first opens
 * OssLicenseDetailActivity, built from that started intent, which shows the library name as its
 * title and the license text.
 */
package com.zenvevex.activity

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.zenvevex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OssLicensesActivityTest {
    @Test
    fun listShowsLibrariesAndOpensLicenceText() {
        val activity = Robolectric.buildActivity(OssLicensesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listRecyclerView)!!
        // Loops 200 times but only sleeps and idles while the list is empty; a timeout leaves rows
        // empty and the next assertion fails.
        repeat(200) { if (list.childCount == 0) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        // Every row view is cast to TextView, so any other row type throws.
        val rows = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        assertEquals(listOf("AndroidX", "AndroidX Media3", "Firebase Analytics"), rows.take(3).map { it.text.toString() })

        // This row links out instead of opening the detail screen, so it is checked by intent
        // action and URI.
        rows[2].performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals("https://developer.android.com/studio/terms.html", terms.dataString)

        rows[0].performClick()
        // The intent captured from the click is passed to buildActivity, so the detail screen
        // receives exactly the extras the list sent.
        val detail = Robolectric.buildActivity(OssLicenseDetailActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        assertEquals("AndroidX", detail.findViewById<MaterialToolbar>(R.id.scrollToolbar)!!.title)
        // startsWith lets the license text continue past its heading.
        assertTrue(detail.findViewById<TextView>(R.id.textView)!!.text.startsWith("Apache License"))
    }
}
