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

    /** Saves the screen: the activity's window and, over it, the dialog it shows. */
    private fun shoot(name: String, activity: Activity): Activity {
        idle()
        val views = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        views.forEachIndexed { i, view -> save("%02d-%s%s".format(++shots, name, if (i > 0) "-dialog" else ""), view) }
        return activity
    }

    private fun save(name: String, view: View) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile.also { it.parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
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
        login.requireViewById<View>(R.id.button_1).performClick()
        until { login.isFinishing }

        // the main screen asks for the approvals first: the launch agreement's pages, then the new terms
        val main = follow(login)
        until { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult
        val approvals = open(TrampolineRequireApprovalActivity::class.java, request.intent)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        shoot("agreement", approvals)
        repeat(2) { ShadowDialog.getLatestDialog().findViewById<View>(R.id.button)!!.performClick(); idle() }
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        shoot("terms", approvals)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { approvals.isFinishing }
        shadowOf(main).receiveResult(request.intent, shadowOf(approvals).resultCode, null)

        // then the notification rationale once, and the two lists of the synced apps
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        shoot("notifications", main)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shoot("installed", main)
        main.requireViewById<ViewPager2>(R.id.pager).currentItem = 1
        shoot("distributions", main)
    }
}
