/*
 * Starts MainActivity on an AppHost and checks two paths. Without the account, the activity sends
 * the user to login and finishes. With a signed-in account whose package was installed and synced,
 * it labels both tabs with counts, and a search narrows the Installed tab. waitFor polls a lambda
 * until it returns non-null, advancing the main looper's clock between tries.
 */
package com.zenvevex.activity

import android.os.Looper
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountManager
import app.preference.AgreementPreferences
import com.google.android.material.tabs.TabLayout
import com.zenvevex.R
import com.zenvevex.presentation.auth.LoginActivity
import host.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInSession
import java.time.Duration
import testing.syncPackages

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = AppHost.start()

    private fun <T : Any> waitFor(what: () -> T?): T {
        // Up to 300 tries, each sleeping 10 ms and idling 100 ms of looper time, so delayed posts
        // up to about 30 s of scheduled time can run; the return inside let exits waitFor with the
        // first non-null value.
        repeat(300) { what()?.let { return it }; Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        error("timed out")
    }

    @Test
    fun aFreshInstallIsSentToLogin() {
        // Removing this account makes the start look like a fresh install.
        AccountManager.get(app).removeAccount("<legacy>")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity stays null until something is started, so waitFor keeps polling
        // until the redirect happens.
        assertEquals(LoginActivity::class.java.name, waitFor { shadowOf(activity).nextStartedActivity }.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLoggedInAccountSeesItsSyncedAppsInBothTabsAndASearchNarrowsThem() {
        StandInSession("alice@example.com", "alice-pass").use { session ->
        runBlocking { AgreementPreferences.open(app, "ola").setAgreed() }
        // Installs revision 2 of the package for this account; syncPackages then brings it into
        // the app before MainActivity is built.
        session.installFromStandIn("com.example.notes", "alice", 2)
        syncPackages()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)!!
        // Tab titles update after loading, so this waits for the Distributions count to leave zero
        // before both titles are checked together.
        waitFor { tabs.getTabAt(1)!!.text.toString().takeIf { it != "Distributions (0)" } }
        assertEquals(listOf("Installed (1)", "Distributions (1)"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })

        // the Installed tab searched down to no row: its title shows the new count, the page stays
        val list = waitFor { activity.supportFragmentManager.findFragmentByTag("f0")?.view as RecyclerView? }
        val search = activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("zzz", false)
        // The query matches no installed row; the tab title is polled until the count reads zero.
        waitFor { tabs.getTabAt(0)!!.text.toString().takeIf { it == "Installed (0)" } }
        // The adapter is checked after the title, so the row count and the title agree.
        assertEquals(0, list.adapter!!.itemCount)
        }
    }
}
