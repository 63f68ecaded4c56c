/*
 * Drives UninstallerActivity through one full uninstall under Robolectric. A distribution's record
 * is saved in AppPackageStore and its package is installed in the shadow package manager. The
 * activity is built from UninstallerLauncher's intent, and the package installer's status receiver
 * is then fed a success result. The test waits for the activity to finish, checks that it returns
 * RESULT_OK with the e.HLD extra set, and asks AppListApi whether the distribution is still
 * listed. The status receiver is looked up only after setup(), because the activity is what hands
 * it to the package installer.
 */
package com.zenvevex.presentation.pm

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.os.Looper
import app.model.AppPackageStore
import app.terms.ApiSuccess
import app.terms.MapJsonEncoder
import app.terms.AppListApi
import app.terms.ServiceRegistry
import app.terms.await
import com.zenvevex.App
import com.zenvevex.api.entity.Distribution
import http.auth.RequestContext
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.StandInSession

/** Uninstalling an installed distribution app as the detail screen asks for it, logged in as bob. */
@RunWith(RobolectricTestRunner::class)
class UninstallerActivityTest {
    private val session = StandInSession("bob@example.com", "bob-pass")
    private val app get() = App.instance

    @After
    fun close() = session.close()

    @Test
    fun uninstallingAndLeavingRemovesThePackageAndLeavesTheDistribution() {
        // the device has notes-beta's app installed from the APK the store knows
        val apk = File(app.filesDir, "notes.apk").apply { writeText("apk") }
        // Each digest byte becomes two lowercase hex digits, so the stored md5 matches the file
        // that the installed package points at through sourceDir.
        val md5 = MessageDigest.getInstance("MD5").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        // The Distribution is parsed from JSON, so the entity gets the field names the API uses;
        // its access_key notes-beta is what the launcher intent and the final check both name.
        val distribution = MapJsonEncoder.fromJson("""{"access_key":"notes-beta","title":"Notes beta","updated_at":1,
            "extension_type":null,"application":{"name":"Notes","user":{"name":"alice"},"package_name":"com.example.notes",
            "revision":2,"file":null,"file_size":3,"md5":"$md5","icon":"i","message":null,"signature":"sha1",
            "version_code":"2","version_name":"1.1","sdk_version":"24","target_sdk_version":34}}""", Distribution::class.java)
        // The first argument is null, so only the distribution is saved, with no standalone
        // AppPackage entry.
        AppPackageStore.getInstance(app).saveToDatabase(null, distribution)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; sourceDir = apk.path }
            // The deprecated signatures field is filled so that the installed package reports a
            // signature.
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("0102"))
        })

        val screen = Robolectric.buildActivity(UninstallerActivity::class.java,
            UninstallerLauncher.createIntent(app, "alice", "com.example.notes", true, "notes-beta")).setup()
        // the system removes the package and reports to the status receiver the activity gave it
        val status = shadowOf(app.packageManager.packageInstaller).getLastUninstalledStatusReceiver("com.example.notes")
        // The package is removed before the success intent is sent, so the package manager no
        // longer lists it when the status arrives.
        shadowOf(app.packageManager).removePackage("com.example.notes")
        status.sendIntent(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.notes"), null, null)

        // Polls up to 200 rounds, each idling the main looper and sleeping 25 ms, about 5 s in
        // all; once the activity is finishing, the remaining rounds do nothing.
        repeat(200) { if (!screen.get().isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).resultCode)
        assertTrue(shadowOf(screen.get()).resultIntent.getBooleanExtra("e.HLD", false))
        // The result is cast to ApiSuccess, so a failed call ends the test with a
        // ClassCastException instead of an assertion message.
        val joined = (runBlocking { await(ServiceRegistry.get(AppListApi::class.java).fetchAccessibleAppsAndDistributions(RequestContext("<legacy>"))) } as ApiSuccess).value.results.distributions
        assertTrue(joined.none { it.accessKey == "notes-beta" })
    }
}
