package host

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The device's part of the program's start, which Robolectric leaves to the test. */
object AppHost {
    /** As the system does when the app's process starts: creates each provider of the manifest, in its order (androidx.startup's runs the initializers). */
    @Suppress("UNCHECKED_CAST")
    fun start(): Application {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        return app
    }
}
