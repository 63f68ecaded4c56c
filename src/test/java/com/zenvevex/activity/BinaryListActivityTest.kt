/*
 * Fetches revision 21 of the diary app through AppListApi and opens BinaryListActivity on it. It
 * then checks that revisions load page by page, that a search narrows them, and that tapping one
 * returns it as the activity's result. waitFor polls the adapter's item count until it matches and
 * asserts on the last count if it never does.
 */
package com.zenvevex.activity

import android.app.Activity
import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.terms.ApiSuccess
import app.terms.AppListApi
import app.terms.ServiceRegistry
import app.terms.await
import com.zenvevex.App
import com.zenvevex.R
import com.zenvevex.api.entity.AppPackage
import http.auth.RequestContext
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInSession

/** Dave picks another revision of his Diary (22 on the stand-in, 20 a page), as the detail screen's history button opens the list. */
@RunWith(RobolectricTestRunner::class)
class BinaryListActivityTest {
    private val session = StandInSession("dave@example.com", "dave-pass")

    @After
    fun close() = session.close()

    private fun waitFor(list: RecyclerView, count: Int) {
        // Up to 200 rounds. Each round advances the main looper's clock by 50 ms, then sleeps 25
        // ms of real time so requests on other threads can finish.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (list.adapter!!.itemCount == count) return
            Thread.sleep(25)
        }
        assertEquals(count, list.adapter!!.itemCount)
    }

    @Test
    fun theRevisionsComePageByPageASearchNarrowsThemAndAPickGoesBack() {
        // The fetched revision is passed to the list as the installed binary it opens from.
        val installed = (runBlocking { await(ServiceRegistry.get(AppListApi::class.java).fetchBinary("dave", "com.example.diary", 21, RequestContext("<legacy>"))) } as ApiSuccess).value.results
        val screen = Robolectric.buildActivity(BinaryListActivity::class.java, BinaryListActivity.createIntent(App.instance, installed)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)!!

        waitFor(list, 21) // the first page and the loading footer
        // Scrolling to position 20, the loading footer, asks for the next page. That page adds the
        // last 2 of 22 revisions and removes the footer, which gives 20 + 2 = 22 rows.
        list.smoothScrollToPosition(20)
        waitFor(list, 22) // the second and last page, no footer

        val search = screen.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.search)
        // Expanding the item brings up its SearchView. setQuery with submit false means the
        // narrowing must follow the text alone.
        search.expandActionView()
        (search.actionView as SearchView).setQuery("dark", false)
        waitFor(list, 2) // "Dark mode" (5) and "Dark mode fixes" (14)

        // Position 1 holds revision 5, as asserted below, so the two matches are listed with the
        // newer revision, 14, first.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        @Suppress("DEPRECATION")
        assertEquals(5, shadowOf(screen).resultIntent.getParcelableExtra<AppPackage>("e.AP")!!.revision)
    }
}
