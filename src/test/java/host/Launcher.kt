package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.R
import com.zenvevex.activity.MainActivity
import com.zenvevex.presentation.interrupt.TrampolineRequireApprovalActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command: runs the app in its host, Robolectric, against the backend stand-in (started here
 * unless -Dzenvevex.baseUrl names a running one), and saves a PNG of each screen it opens under target/screens/.
 * Not a test: surefire's default run leaves it out (its name matches no test pattern); -Dtest=Launcher runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class Launcher {
    private var shots = 0

    /** Saves the screen: the activity's window and, drawn over it in the middle, the dialog it shows. */
    private fun shoot(name: String, activity: Activity): Activity {
        idle()
        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        window.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.translate((window.width - dialog.width) / 2f, (window.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        val file = File("target/screens/%02d-%s.png".format(++shots, name)).absoluteFile.also { it.parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
        return activity
    }

    private fun idle() = repeat(10) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** Opens the activity the given one started last. */
    private fun follow(activity: Activity): Activity {
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(AppHost.app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun until(done: () -> Boolean) {
        repeat(100) { if (done()) return; idle() }
        error("timed out")
    }

    @Test
    fun start() {
        val backend = System.getProperty(App.BASE_URL_PROPERTY) ?: BackendStandIn.start(0).url().also { System.setProperty(App.BASE_URL_PROPERTY, it) }
        println("backend: $backend")
        AppHost.start()

        // a fresh install: the main screen sends the user to login, where a seeded tester logs in
        val login = follow(open(MainActivity::class.java))
        until { login.findViewById<View>(R.id.button_1) != null }
        shoot("login", login)
        login.requireViewById<TextView>(R.id.edit_text_1).text = "bob@example.com"
        login.requireViewById<TextView>(R.id.edit_text_2).text = "bob-pass"
        // a first login on an unregistered device asks to retry once UpdateDeviceWorker has registered it
        login.requireViewById<View>(R.id.button_1).performClick()
        until { login.isFinishing || App.isDeviceRegistered(login) }
        if (!login.isFinishing) login.requireViewById<View>(R.id.button_1).performClick()
        until { login.isFinishing }

        // the main screen asks for the approvals first: the launch agreement's pages (the notification page's request
        // granted), then the new terms
        val main = follow(login)
        until { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult
        val approvals = open(TrampolineRequireApprovalActivity::class.java, request.intent)
        val answered = mutableSetOf<Int>()
        repeat(8) { step ->
            if (approvals.isFinishing) return@repeat
            shadowOf(approvals).lastRequestedPermission?.takeIf { answered.add(it.requestCode) }?.let {
                shadowOf(AppHost.app).grantPermissions(*it.requestedPermissions)
                approvals.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
            }
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            if (dialog == null) return@repeat idle()
            shoot("approval-$step", approvals)
            (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick() ?: dialog.findViewById<View>(R.id.button)?.performClick()
            idle()
        }
        until { approvals.isFinishing }
        shadowOf(main).receiveResult(request.intent, shadowOf(approvals).resultCode, null)

        // the notification rationale (unless the agreement got the permission), then both lists of the synced apps
        idle()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            shoot("notifications", main)
            it.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        }
        shoot("installed", main)
        main.requireViewById<ViewPager2>(R.id.pager).currentItem = 1
        shoot("distributions", main)
    }
}
