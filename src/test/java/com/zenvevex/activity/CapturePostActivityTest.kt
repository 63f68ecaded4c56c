/*
 * The test signs in, installs revision 2 of Notes from the backend, syncs packages and looks up
 * the stored package. It writes an 8×8 PNG into the cache and serves it through
 * CommentComposeActivityTest's Images provider under the "test.images" authority.
 * CapturePostActivity opens with that image URI, a random id and the current time in milliseconds.
 * Once the screen shows the account name, a note is typed and saved. awaitPosted then waits for
 * the backend to record a "capture" request, and the test checks its note, its package name and
 * its single asset id.
 */
package com.zenvevex.activity

import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import app.model.AppPackageStore
import com.zenvevex.R
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.StandIn
import testing.awaitPosted
import testing.installFromStandIn
import testing.signIn
import testing.syncPackages

/** alice posts a screenshot of Notes with a note, from the screen the SDK service's capture notification opens. */
@RunWith(RobolectricTestRunner::class)
class CapturePostActivityTest {
    @get:Rule
    val standIn = StandIn()

    @Test
    fun aCaptureWithANoteReachesTheServer() {
        standIn.signIn("alice@example.com", "alice-pass")
        standIn.installFromStandIn("com.example.notes", "alice", 2)
        // Syncing first lets the store hold Notes for findByPackageName below.
        syncPackages()
        val notes = AppPackageStore.getInstance(standIn.app).findByPackageName("com.example.notes")
        // Quality 100 writes a full PNG to cacheDir/shot.png, which is the file Images.openFile
        // resolves from the URI's last path segment.
        File(standIn.app.cacheDir, "shot.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Robolectric.buildContentProvider(CommentComposeActivityTest.Images::class.java).create("test.images")
        val intent = CapturePostActivity.createIntent(standIn.app, notes, Uri.parse("content://test.images/shot.png"),
            UUID.randomUUID().toString(), System.currentTimeMillis(), TimeUnit.MILLISECONDS)
        val screen = Robolectric.buildActivity(CapturePostActivity::class.java, intent).setup().get()
        // The screen loads in the background; detailText7 showing the account name marks the load
        // as done.
        standIn.until { screen.findViewById<TextView>(R.id.detailText7)!!.text.toString() == "alice" }

        screen.findViewById<EditText>(R.id.nameInput)!!.setText("The list stays empty")
        screen.findViewById<TextView>(R.id.saveButton)!!.performClick()

        val capture = standIn.awaitPosted { it["kind"] == "capture" }["request"] as Map<*, *>
        // An asset_ids list of size 1 means one uploaded image.
        assertEquals(listOf("The list stays empty", "com.example.notes", 1), listOf(capture["note"], capture["package_name"], (capture["asset_ids"] as List<*>).size))
    }
}
