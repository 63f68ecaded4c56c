/*
 * Exercises DetailActivity signed in against an in-process backend. The screen is opened by author
 * and package, by distribution id, or by a view link. Setup makes bindService return a binder
 * around a real ScreenRecordingService. The helpers chain the install flow. press clicks a shown
 * button, accepts any confirmation dialog and runs the DownloadArtifactService it started.
 * installerOf waits for the InstallerActivity intent. runInstaller marks the new session as
 * succeeding and sends PackageInstallerReceiver a success broadcast. systemInstalls then installs
 * the downloaded APK into the shadow package manager, with ApkCertificates supplying its
 * signatures, and broadcasts the package change.
 */
package com.zenvevex.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStandIn
import com.zenvevex.App
import com.zenvevex.R
import com.zenvevex.initializers.MetadataProvider
import com.zenvevex.presentation.pm.InstallerActivity
import com.zenvevex.presentation.pm.PackageInstallerReceiver
import com.zenvevex.replaycapture.service.ScreenRecordingService
import com.zenvevex.service.DownloadArtifactService
import host.PackageManagerFlagsShadow
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.StandIn
import testing.awaitPosted
import testing.signIn
import testing.syncPackages

/** The detail screen as the app list and the links open it, signed in as bob, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ApkCertificates::class, PackageManagerFlagsShadow::class])
class DetailActivityTest {
    @get:Rule
    val standIn = StandIn()
    private val app get() = standIn.app
    private lateinit var recording: ScreenRecordingService

    @Before
    fun signIn() {
        standIn.signIn("bob@example.com", "bob-pass")
        // what binding the recording service gives on a device
        recording = Robolectric.setupService(ScreenRecordingService::class.java)
        // Registers the binder handed back when the app binds to ScreenRecordingService; it wraps
        // the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ScreenRecordingService::class.java), ScreenRecordingService.ServiceBinder(recording))
    }

    private lateinit var detail: ActivityController<DetailActivity>

    /**
     * Keeps the controller in detail so tests can pause and resume the screen later.
     */
    private fun open(intent: Intent): Activity = Robolectric.buildActivity(DetailActivity::class.java, intent).also { detail = it }.setup().get()

    private fun Activity.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    private fun detailOf(name: String, value: String) = Intent(app, DetailActivity::class.java).putExtra(name, value)

    @Test
    fun theDetailOfASeededAppShowsItsNameAndVersion() {
        val activity = open(detailOf("appAuthorId", "alice").putExtra("appPackageName", "com.example.notes"))
        // text returns null while the label view is absent, so this waits until the panel is
        // inflated.
        standIn.until { activity.text(R.id.panel_app_detail_application_label) != null }
        assertEquals("Notes #2", activity.text(R.id.panel_app_detail_application_label))
        // The package line is "<package>\n<versionName> (<revision>)", here 1.1 and 2.
        assertEquals("com.example.notes\n1.1 (2)", activity.text(R.id.panel_app_detail_package_name))
    }

    @Test
    fun aSyncOfTheShownAppReloadsItOnce() {
        val activity = open(detailOf("appAuthorId", "alice").putExtra("appPackageName", "com.example.notes"))
        standIn.until { activity.text(R.id.panel_app_detail_application_label) != null }
        // Counts this app's revision-list requests in the backend's request log; opening the
        // screen accounts for the first one.
        val loads = { standIn.backend.requests.count { it == "GET /api/apps/alice/com.example.notes/revisions" } }

        syncPackages()
        // 2 means the first load plus one reload after the sync.
        standIn.until { loads() == 2 }
        // the loader stores what it loads, which the screen is not to take for another change
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertEquals(2, loads())
    }

    /** Presses [button] once it shows (agreeing to the download when asked) and runs the download service. */
    private fun press(activity: Activity, button: Int) {
        // isShown == true rules out both a view that does not exist yet and one that is hidden.
        standIn.until { activity.findViewById<View>(button)?.isShown == true }
        activity.findViewById<View>(button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // generateSequence stops at the first null, so first fails the test if no
        // DownloadArtifactService was started. Other started services are consumed on the way.
        val service = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == DownloadArtifactService::class.java.name }
        // Creates the service with the started intent and delivers it with flags 0 and start id 1.
        Robolectric.buildService(DownloadArtifactService::class.java, service).create().startCommand(0, 1)
    }

    private fun View.shows(id: Int) = findViewById<View>(id)?.isShown == true

    private fun installerOf(activity: Activity): Intent {
        var installer: Intent? = null
        // Each poll consumes the next started activity, so activities other than InstallerActivity
        // are skipped until the installer's intent turns up.
        standIn.until { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == InstallerActivity::class.java.name }?.also { installer = it } != null }
        return installer!!
    }

    /** Runs the installer the detail screen started until the system has answered its committed session with success. */
    private fun runInstaller(installer: Intent): Activity {
        val packageInstaller = app.packageManager.packageInstaller
        // Ids of the sessions that existed before, so the installer's new session can be told
        // apart.
        val earlier = packageInstaller.mySessions.map { it.sessionId }
        val installerActivity = Robolectric.buildActivity(InstallerActivity::class.java, installer).setup().get()
        // once its session is committed (Robolectric's answer carries no status), the system's answer
        var session = 0
        // single throws until exactly one new session exists, and runCatching turns that into a
        // failed poll. Once the new session is found, it is marked to succeed.
        standIn.until { runCatching { session = packageInstaller.mySessions.single { it.sessionId !in earlier }.sessionId; shadowOf(packageInstaller).setSessionSucceeds(session) }.isSuccess }
        // The success result Android's PackageInstaller sends, with the package name and the
        // session id, delivered straight to PackageInstallerReceiver.
        app.sendBroadcast(Intent(app, PackageInstallerReceiver::class.java).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
            .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.notes").putExtra(PackageInstaller.EXTRA_SESSION_ID, session))
        // Waits for InstallerActivity to finish after the success broadcast.
        standIn.until { installerActivity.isFinishing }
        return installerActivity
    }

    /** The installer's run, then what the system does with the session: installs the APK the installer was given and tells the app. */
    private fun systemInstalls(installer: Intent, action: String) {
        runInstaller(installer)
        // "e.ALU" holds the path of the downloaded APK; the install test checks its size.
        val apk = installer.getStringExtra("e.ALU")!!
        // GET_SIGNATURES makes the archive parse ask for certificates, which ApkCertificates
        // supplies. sourceDir and lastUpdateTime make the installed record point at that file and
        // look freshly updated.
        shadowOf(app.packageManager).installPackage(app.packageManager.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES)!!.apply {
            applicationInfo!!.sourceDir = apk
            lastUpdateTime = System.currentTimeMillis()
        })
        // ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REPLACED with a package: URI, as Android
        // announces an install.
        app.sendBroadcast(Intent(action, Uri.parse("package:com.example.notes")))
    }

    @Test
    fun installDownloadsTheApkAndCommitsAnInstallSession() {
        val activity = open(detailOf("appDistributionId", "notes-beta"))
        standIn.until { activity.window.decorView.shows(R.id.install_button) }
        // nothing on the device: Install, and none of an installed app's actions
        assertFalse(activity.window.decorView.shows(R.id.uninstall_button))
        press(activity, R.id.install_button)
        val installer = installerOf(activity)
        // The APK handed to the installer must be a complete download: the same size as the
        // backend's revision 2 APK.
        assertEquals(Files.size(Path.of("stubs/backend/apk/alice/com.example.notes/2.apk")), File(installer.getStringExtra("e.ALU")!!).length())

        // runInstaller returns the InstallerActivity, whose result after the successful session
        // must be RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(runInstaller(installer)).resultCode)
        // back from the installer, the reloaded panel no longer shows "Preparing the installation…"
        detail.pause().resume()
        standIn.until { activity.findViewById<View>(R.id.install_progress_bar)?.isShown == false }
        // the download is over, so a sync of the app reloads the screen again
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        // Counts the distribution's loads, leaving out requests that mention "violation", so only
        // the screen's reloads count.
        val loads = { standIn.backend.requests.count { it.startsWith("GET /api/distributions/notes-beta") && "violation" !in it } }
        val before = loads()
        syncPackages()
        // Any load beyond before shows that the sync reloaded the screen.
        standIn.until { loads() > before }
    }

    @Test
    fun aRevisionPickedFromTheListIsInstalledThenUpdatedToRevision2() {
        val activity = open(detailOf("appAuthorId", "alice").putExtra("appPackageName", "com.example.notes"))
        val screen = activity.window.decorView
        standIn.until { screen.shows(R.id.history_button) }
        screen.findViewById<View>(R.id.history_button)!!.performClick()
        val revisions = shadowOf(activity).nextStartedActivity
        // Runs the revision list from the intent the history button started.
        val list = Robolectric.buildActivity(BinaryListActivity::class.java, revisions).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Notes has two revisions on this backend.
        standIn.until { recycler.adapter!!.itemCount == 2 }
        // Position 1 is revision 1, as the label check below confirms.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Hands the list's result code and intent back to the detail screen as its activity
        // result.
        shadowOf(activity).receiveResult(revisions, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        standIn.until { activity.text(R.id.panel_app_detail_application_label) == "Notes #1" }

        press(activity, R.id.install_button)
        systemInstalls(installerOf(activity), Intent.ACTION_PACKAGE_ADDED)
        // Waits until the backend records an "installs" event.
        standIn.awaitPosted { it["kind"] == "installs" }
        // Pause then resume, as happens when the user comes back from the installer.
        detail.pause().resume()
        // the device's revision 1 with its actions, and the update to the latest offered
        standIn.until { activity.text(R.id.panel_app_detail_installed_version) == "Installed: 1.0 (1)" }
        assertTrue(screen.shows(R.id.current_run_button) && screen.shows(R.id.uninstall_button))

        press(activity, R.id.update_button)
        systemInstalls(installerOf(activity), Intent.ACTION_PACKAGE_REPLACED)
        val installed = app.packageManager.getPackageInfo("com.example.notes", 0)
        // The package manager now holds revision 2's APK: version name 1.1, version code 2.
        assertEquals("1.1 (2)", "${installed.versionName} (${installed.longVersionCode})")
        // The "updates" event carries the revision as the string "2".
        assertEquals("2", standIn.awaitPosted { it["kind"] == "updates" }["revision"])
        detail.pause().resume()
        // revision 2 shown as the installed one, with no update left to offer
        standIn.until { activity.text(R.id.panel_app_detail_installed_version) == "Installed: 1.1 (2)" }
        assertEquals("Notes #2", activity.text(R.id.panel_app_detail_application_label))
        assertFalse(screen.shows(R.id.update_button))
    }

    @Test
    fun aBadMd5EndsInTheWorkersError() {
        // a server whose record of Notes 2 holds a wrong MD5
        val seed = Files.createTempFile("seed", ".json")
        // Writes a temporary copy of the seed with that MD5 text replaced by 32 zeros; the seed
        // file itself is left unchanged.
        Files.writeString(seed, Files.readString(Path.of("stubs/backend/seed.json")).replace("efc0c0db6e3c20752fe6989f0c182dc0", "0".repeat(32)))
        standIn.backend.stop()
        // A new backend on the edited seed. The URL property is pointed at it and the account
        // signs in again there.
        standIn.backend = BackendStandIn.start(0, seed)
        System.setProperty(App.BASE_URL_PROPERTY, standIn.backend.url())
        standIn.signIn("bob@example.com", "bob-pass")
        press(open(detailOf("appDistributionId", "notes-beta")), R.id.install_button)
        // Waits until the latest toast is the broken-file message; the count check covers polls
        // made before any toast has appeared.
        standIn.until { ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast() == app.getString(R.string.file_error_broken_file_removed) }
        assertEquals(app.getString(R.string.file_error_broken_file_removed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLinkToARevisionOpensThatRevision() {
        Robolectric.setupContentProvider(MetadataProvider::class.java)
        // A view link to revision 1 of Notes, which the package manager must resolve to
        // DetailActivity alone.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/users/alice/apps/com.example.notes/binaries/1"))
        assertEquals(DetailActivity::class.java.name, app.packageManager.queryIntentActivities(link, 0).single().activityInfo.name)
        // setClass sends the link to DetailActivity directly and keeps its data URI.
        val activity = open(link.setClass(app, DetailActivity::class.java))
        standIn.until { activity.text(R.id.panel_app_detail_application_label) != null }
        // "Notes #1" shows the screen took the revision from the link rather than the newest, 2.
        assertEquals("Notes #1", activity.text(R.id.panel_app_detail_application_label))
    }
}
