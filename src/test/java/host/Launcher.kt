package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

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
        val views = listOfNotNull(activity.window.decorView, org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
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

    private fun idle() = repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    /** Opens the activity the given one started last. */
    private fun follow(activity: Activity): Activity {
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun start() {
        val backend = System.getProperty(App.BASE_URL_PROPERTY) ?: BackendStandIn.start(0).url().also { System.setProperty(App.BASE_URL_PROPERTY, it) }
        println("backend: $backend")
        val app = AppHost.start()
        shoot("main", Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get())
    }
}
