/*
 * Sends package-added and package-removed broadcasts for one package. It checks that each change
 * is both posted to the server and reflected in AppPackageStore. The session records posted
 * bodies, which awaitPosted reads. syncPackages runs first so the store starts from the current
 * package list.
 */
package com.zenvevex.handler

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.model.AppPackageStore
import com.zenvevex.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.StandInSession
import org.robolectric.Shadows.shadowOf
import testing.syncPackages

@RunWith(RobolectricTestRunner::class)
class PackageManagerReceiverTest {
    private val session = StandInSession("alice@example.com", "alice-pass")
    private val store = AppPackageStore.getInstance(App.instance)
    private val notes = "com.example.notes"

    @After
    fun close() = session.close()

    /**
     * The data URI uses the package: scheme with the name; idling the main looper lets queued
     * main-thread work run.
     */
    private fun broadcast(action: String) {
        App.instance.sendBroadcast(Intent(action, Uri.parse("package:$notes")))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anInstallAndARemovalReachTheInstalledTableAndAreReported() {
        syncPackages()

        session.installFromStandIn(notes, "alice", 2)
        broadcast(Intent.ACTION_PACKAGE_ADDED)
        // The installs post carries revision "2" as a string, matching the version installed just
        // above.
        assertEquals("2", session.awaitPosted { it["kind"] == "installs" }["revision"])
        // The store may update after the post, so this polls; waits++ < 100 runs the body at most
        // 100 times of 20 ms each, and the check is skipped once the serial is 2.
        var waits = 0
        while (store.findByPackageName(notes)?.installedSerial != 2 && waits++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(2, store.findByPackageName(notes)?.installedSerial)

        // The package is deleted from the shadow package manager before the broadcast, so the
        // receiver finds it gone.
        shadowOf(App.instance.packageManager).deletePackage(notes)
        broadcast(Intent.ACTION_PACKAGE_REMOVED)
        // The removal is posted to a path built from the account's user name and the package name.
        assertEquals("/api/apps/alice/$notes/removals", session.awaitPosted { it["kind"] == "removals" }["path"])
        // There is no polling here, so the store row must already be deleted by the time the post
        // is seen.
        assertNull(store.findByPackageName(notes))
    }
}
