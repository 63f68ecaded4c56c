/*
 * Signs in through the StandIn rule before each test, then mutes one comment author on notes-beta
 * through ApiClient. It opens MutedDevicesActivity and unmutes that author from the row's button.
 * Rows are read as RecyclerView children, and standIn.until waits for their count to change. A
 * final server query confirms the mute list is empty.
 */
package com.zenvevex.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.terms.ApiClient
import app.terms.ApiSuccess
import com.zenvevex.App
import com.zenvevex.R
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.StandIn
import testing.signIn

/** bob has hidden carol's comments on notes-beta and lifts that from the muted devices list (in-process stand-in). */
@RunWith(RobolectricTestRunner::class)
class MutedDevicesActivityTest {
    @get:Rule
    val standIn = StandIn()

    @Before
    fun signIn() = standIn.signIn("bob@example.com", "bob-pass")


    @Test
    fun unmuteRemovesTheMutedDevice() {
        val api = ApiClient(App.instance)
        runBlocking {
            // Takes the first comment on page 1 with the matching user name; user is nullable, so
            // comments without one are skipped, and first throws if none match.
            val carols = (api.getComments("notes-beta", 1) as ApiSuccess).value.entries.first { it.user?.userName == "carol" }
            api.muteComment("notes-beta", carols.id)
        }

        val list = Robolectric.buildActivity(MutedDevicesActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)!!
        // childCount counts laid-out rows, so one child means the mute has reached the list.
        standIn.until { list.childCount == 1 }
        assertEquals("carol", list.getChildAt(0).findViewById<TextView>(R.id.name)!!.text.toString())

        list.getChildAt(0).findViewById<View>(R.id.action_button)!!.performClick()
        standIn.until { list.childCount == 0 }
        // The server is queried, not just the UI, so a row removed without an unmute request would
        // fail here.
        assertEquals(0, (runBlocking { api.getMuteComments() } as ApiSuccess).value.commentMutes.size)
    }
}
