/*
 * Opens the distribution list for an application object fetched from the server through
 * AppListApi. It checks the listed titles, the icon alpha, search filtering and the intent that an
 * item click starts. A StandInSession provides the signed-in backend and is closed after each
 * test. waitFor polls the list adapter, idling the main looper, until its titles match in order.
 */
package com.zenvevex.activity

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.terms.ApiSuccess
import app.terms.AppListApi
import app.terms.ServiceRegistry
import app.terms.await
import com.zenvevex.App
import com.zenvevex.R
import com.zenvevex.api.entity.Distribution
import com.zenvevex.presentation.common.view.NetworkImageView
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInSession

/** Dave, with Diary installed from diary-beta, looks for another of its distributions as the detail screen's change button opens the list. */
@RunWith(RobolectricTestRunner::class)
class DistributionListActivityTest {
    private val session = StandInSession("dave@example.com", "dave-pass")

    @After
    fun close() = session.close()

    private fun waitFor(list: ListView, titles: List<String>) {
        // Reads the titles fresh on every call because the adapter changes as loading and
        // filtering finish; every item must be a Distribution or the cast throws.
        val shown = { (0 until list.adapter.count).map { (list.adapter.getItem(it) as Distribution).title } }
        // At most 200 rounds of 25 ms, about five seconds; on timeout the final assertEquals fails
        // and shows the titles actually listed.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shown() == titles) return
            Thread.sleep(25)
        }
        assertEquals(titles, shown())
    }

    @Test
    fun theAppsDistributionsAreListedFilteredAndOneOpens() {
        // Fetches diary-beta's record to get the application object the list screen is given; the
        // cast to ApiSuccess throws on any failure, so a broken backend stops the test here.
        val installed = (runBlocking { await(ServiceRegistry.get(AppListApi::class.java).fetchDistribution("diary-beta", null, RequestContext("<legacy>"))) } as ApiSuccess).value.results.application
        val screen = Robolectric.buildActivity(DistributionListActivity::class.java,
            Intent(App.instance, DistributionListActivity::class.java).putExtra("package", installed)).setup().get()
        val list = screen.findViewById<ListView>(android.R.id.list)!!
        // All three distributions must be listed, in exactly this order.
        waitFor(list, listOf("Diary beta", "Diary nightly", "Diary stable"))
        // Diary runs on this device, so its icon shows in full
        assertEquals(255, list.adapter.getView(0, null, list).findViewById<NetworkImageView>(R.id.icon)!!.imageAlpha)

        // The search item lives in the toolbar menu; expanding it creates the SearchView returned
        // by actionView.
        val search = screen.findViewById<Toolbar>(R.id.distribution_list_toolbar)!!.menu.findItem(R.id.search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("nightly", false)
        // setQuery is called with submit false, so the list must filter on text changes alone; the
        // query leaves one row.
        waitFor(list, listOf("Diary nightly"))

        // Position 0 of the filtered list is the only remaining row.
        shadowOf(list).performItemClick(0)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, opened.component!!.className)
        // The started intent names the distribution by id under "appDistributionId", not by title.
        assertEquals("diary-nightly", opened.getStringExtra("appDistributionId"))
    }
}
