/*
 * Opens CommentComposeActivity for the "notes-beta" distribution while signed in. It checks that
 * posting needs text, and that a comment with a picked image reaches the backend. Images is a
 * minimal ContentProvider that serves files from the app cache by the URI's last path segment;
 * CapturePostActivityTest reuses it. The image test registers the provider, grants the media
 * permission and answers the composer's ACTION_OPEN_DOCUMENT request with the provider's URI. It
 * then posts and polls the comments API until the newest entry carries the message.
 */
package com.zenvevex.activity

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.widget.EditText
import app.terms.ApiClient
import app.terms.ApiSuccess
import com.zenvevex.App
import com.zenvevex.R
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandIn
import testing.signIn
import java.io.File

/** bob writes on notes-beta's board from the composer, as the board's write button opens it (in-process stand-in). */
@RunWith(RobolectricTestRunner::class)
class CommentComposeActivityTest {
    @get:Rule
    val standIn = StandIn()

    @Before
    fun signIn() = standIn.signIn("bob@example.com", "bob-pass")

    /** The picked image, served as the document provider of a picker would. */
    class Images : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        // query, insert, delete and update do nothing: they return null or 0 rows affected.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun openComposer() = Robolectric.buildActivity(CommentComposeActivity::class.java,
        Intent(App.instance, CommentComposeActivity::class.java).putExtra("distributionId", "notes-beta")).setup().get()

    @Test
    fun aBlankCommentIsNotSent() {
        val composer = openComposer()
        val post = composer.findViewById<android.view.View>(R.id.button_post)!!

        // The post button starts disabled while the comment is empty and is enabled once text is
        // typed.
        assertFalse(post.isEnabled)
        composer.findViewById<EditText>(R.id.comment_compose)!!.setText("Looks good")
        assertTrue(post.isEnabled)
    }

    @Test
    fun aPostedCommentWithAnImageReachesTheServer() {
        File(App.instance.cacheDir, "shot.png").outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers the provider under "test.images" so the content URI below resolves.
        Robolectric.buildContentProvider(Images::class.java).create("test.images")
        // Granted before the composer opens; the next started activity is then expected to be the
        // document picker itself.
        shadowOf(App.instance).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
        val composer = openComposer()

        composer.findViewById<android.view.View>(R.id.add_image_button)!!.performClick()
        val picker = shadowOf(composer).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Feeds back the picker's answer as if a document was chosen, with the provider's URI as
        // the data.
        shadowOf(composer).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.images/shot.png")))
        composer.findViewById<EditText>(R.id.comment_compose)!!.setText("Screenshot of the crash")
        composer.findViewById<android.view.View>(R.id.button_post)!!.performClick()
        // isFinishing shows that the composer closed right after posting. The upload itself is
        // checked through the API below.
        assertTrue(composer.isFinishing)

        // Reads page 1 of the distribution's comments through a new ApiClient and takes the first
        // entry as the newest. It is recomputed on every call, so until polls the server.
        val newest = { (runBlocking { ApiClient(App.instance).getComments("notes-beta", 1) } as ApiSuccess).value.entries.first() }
        standIn.until { newest().message == "Screenshot of the crash" }
        assertEquals(1, newest().imageUrls.size)
    }
}
