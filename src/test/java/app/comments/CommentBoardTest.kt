/*
 * Drives CommentListActivity under Robolectric against the backend of the StandIn rule, signed in
 * as a seeded user before each test. openBoard fetches the account's single distribution and
 * starts the board with it as an extra, then waits for the first 20 rows. rows reads the Groupie
 * adapter's items in order. rowView scrolls one into view so it gets a view holder, and pick opens
 * that row's action menu and clicks an entry by title. Each test then polls with standIn.until
 * until the list or the started activities change.
 */
package app.comments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.terms.ApiClient
import app.terms.ApiSuccess
import app.terms.AppListApi
import app.terms.ServiceRegistry
import app.terms.await
import com.xwray.groupie.GroupieAdapter
import com.zenvevex.App
import com.zenvevex.R
import com.zenvevex.activity.CommentImageViewerActivity
import com.zenvevex.activity.CommentListActivity
import com.zenvevex.presentation.common.view.NetworkImageView
import http.auth.RequestContext
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testing.StandIn
import testing.signIn
import java.time.Duration

/** The comment board of the seeded distribution notes-beta, read as bob, against the in-process stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommentBoardTest {
    @get:Rule
    val standIn = StandIn()
    private lateinit var board: CommentListActivity

    /**
     * This runs before every test, so all board requests are made by the same seeded user.
     */
    @Before
    fun signIn() = standIn.signIn("bob@example.com", "bob-pass")


    /** Opens the board with the extras the detail screen's comment button gives, and waits for the first page. */
    private fun openBoard(): RecyclerView {
        // The cast fails if the call did not succeed, and single() requires the account to reach
        // exactly one distribution.
        val apps = runBlocking { await(ServiceRegistry.get(AppListApi::class.java).fetchAccessibleAppsAndDistributions(RequestContext("<legacy>"))) }
        val intent = Intent(App.instance, CommentListActivity::class.java)
            .putExtra("e.AP", (apps as ApiSuccess).value.results.distributions.single().application)
            .putExtra("e.DI", "notes-beta")
        board = Robolectric.buildActivity(CommentListActivity::class.java, intent).setup().get()
        // The first page fills 20 rows; waiting on the count lets the load finish on the main
        // looper.
        return board.findViewById<RecyclerView>(R.id.recycler_view_2)!!.also { list -> standIn.until { list.adapter!!.itemCount == 20 } }
    }

    private fun rows(list: RecyclerView): List<Any> = (0 until list.adapter!!.itemCount).map { (list.adapter as GroupieAdapter).getItem(it) }

    private fun rowView(list: RecyclerView, item: CommentItem): View {
        // Rows are matched by equality, so a CommentItem taken from an earlier rows() call still
        // finds its position.
        val position = rows(list).indexOf(item)
        // RecyclerView binds only rows near the screen, and the layout after scrolling runs on the
        // main looper, hence the wait.
        list.scrollToPosition(position)
        standIn.until { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the comment's menu from its action button and picks the item with that title. */
    private fun pick(list: RecyclerView, item: CommentItem, title: String) {
        rowView(list, item).findViewById<View>(R.id.icbc_action)!!.performClick()
        val menu = ShadowAlertDialog.getLatestAlertDialog().listView
        // first throws NoSuchElementException when no menu entry has that title.
        menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).title == title }, 0)
    }

    @Test
    fun listsTheSeededCommentsLoadsTheNextPageAndOpensAnImage() {
        val list = openBoard()
        // The board shows this seeded message in row 0.
        assertEquals("Last one for today", (rows(list)[0] as CommentItem).comment.message)

        // the board sets its paging threshold (two screens before the end) 100 ms after a render; a fling crosses it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // A fling far past the end crosses the paging threshold, so the next page is requested.
        list.smoothScrollBy(0, 100000)
        // This waits for the second page to arrive.
        standIn.until { list.adapter!!.itemCount == 24 }
        // 23 comments and the footer that ends the list
        val scope = ViewModelProvider(board.supportFragmentManager.fragments.first { it is CommunicationBoardFragment })[CommunicationBoardScope::class.java]
        // The view model's count agrees with the rows, not just the adapter.
        assertEquals(23, scope.uiState.value!!.commentCount)
        assertEquals("Works on my phone", (rows(list)[22] as CommentItem).comment.message)

        // This takes the first comment that has at least one image URL.
        val withImage = rows(list).first { (it as CommentItem).comment.imageUrls.isNotEmpty() } as CommentItem
        val image = rowView(list, withImage).findViewById<ViewGroup>(R.id.icbc_image_container)!!.getChildAt(0)
        // The thumbnail is laid out at the comment_image_size dimension.
        assertEquals(board.resources.getDimensionPixelSize(R.dimen.comment_image_size), image.height)
        image.performClick()
        // Clicking the thumbnail started the viewer, which is built from that exact intent.
        val viewer = Robolectric.buildActivity(CommentImageViewerActivity::class.java, shadowOf(board).nextStartedActivity).setup().get()
        // The viewer gets an absolute URL: the backend's base followed by the seeded file path.
        assertEquals("${standIn.backend.url()}/files/comments/seed/crash.png", viewer.findViewById<NetworkImageView>(R.id.imageView)!!.imageUrl)
    }

    @Test
    fun reportOpensTheCommentsReportPageInTheBrowser() {
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" } }
        // A browser is registered for https VIEW intents, so the report link has an activity to
        // resolve to.
        shadowOf(App.instance.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")), browser)
        val list = openBoard()
        // The user may be null, hence the safe call. The match is by user name.
        val carols = rows(list).first { (it as CommentItem).comment.user?.userName == "carol" } as CommentItem

        pick(list, carols, "Report")

        // The report page opens asynchronously after the menu click.
        standIn.until { shadowOf(board).peekNextStartedActivity() != null }
        val page = "https://${standIn.backend.url().substringAfter("://")}/comments/${carols.commentId}/violations/new"
        assertEquals(page, shadowOf(board).nextStartedActivity.dataString)
    }

    @Test
    fun deleteRemovesOnesOwnComment() {
        val list = openBoard()
        // isSelf marks a comment written by the signed-in user.
        val own = rows(list).first { (it as CommentItem).isSelf } as CommentItem

        pick(list, own, "Delete")

        // The test passes once the deleted row has left the adapter.
        standIn.until { own !in rows(list) }
    }

    @Test
    fun muteHidesTheCommentersDevice() {
        val list = openBoard()
        val carols = rows(list).first { (it as CommentItem).comment.user?.userName == "carol" } as CommentItem

        pick(list, carols, "Hide comments from this device")

        standIn.until { carols !in rows(list) }
        // The server's mute list must hold exactly one entry, for the muted commenter.
        val mutes = runBlocking { ApiClient(App.instance).getMuteComments() } as ApiSuccess
        assertEquals("carol", mutes.value.commentMutes.single().mutedDeviceUser!!.displayName)
    }
}
