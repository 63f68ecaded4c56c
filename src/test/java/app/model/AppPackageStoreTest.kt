/*
 * Checks that packages saved through AppPackageStore.saveToDatabase can be read back through the
 * app's content resolver and through findPackage, and that removeStaleEntries drops the packages
 * not listed. The app helper builds each AppPackage from a JSON literal with MapJsonEncoder, so
 * the tests vary only the package name and the revision. JUnit makes a new test instance for each
 * test, so each test gets its own store on the Robolectric application context.
 */
package app.model

import org.robolectric.RuntimeEnvironment
import app.terms.MapJsonEncoder
import com.zenvevex.api.entity.AppPackage
import identity.BinaryListArgs
import identity.PackageEntryKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPackageStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = AppPackageStore(context)

    /**
     * The revision also sets the md5, the version code and the version name: revision 2 gives
     * "m2", "2" and "1.2". The owner is always "owner1", which the URI and the findPackage calls
     * below rely on. The !! fails the test if decoding returns null.
     */
    private fun app(pkg: String, revision: Int) = MapJsonEncoder.fromJson(
        """{"name":"Sample","user":{"name":"owner1"},"package_name":"$pkg","revision":$revision,"file":null,
        "file_size":1,"md5":"m$revision","icon":"i","message":null,"signature":"sha1","version_code":"$revision",
        "version_name":"1.$revision","sdk_version":"21","target_sdk_version":34}""", AppPackage::class.java)!!

    @Test
    fun headQueryReturnsTheNewestSavedRevision() {
        store.saveToDatabase(app("com.example.a", 1), null)
        store.saveToDatabase(app("com.example.a", 2), null)

        // The URI names the owner and the package but no revision. The assertions expect one row
        // back: the newest saved revision, 2, in the serial column.
        val c = context.contentResolver.query(
            android.net.Uri.parse("content://com.zenvevex.app/package/owner1/com.example.a"), null, null, null, null)!!
        c.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(2, it.getInt(it.getColumnIndexOrThrow("serial")))
            assertEquals("com.example.a", it.getString(it.getColumnIndexOrThrow("package_name")))
        }
    }

    @Test
    fun staleRemovalKeepsListedPackagesAndDropsTheOthers() {
        store.saveToDatabase(app("com.example.a", 1), null)
        store.saveToDatabase(app("com.example.b", 1), null)

        // Only the key for owner1's com.example.a is listed, so com.example.b's row is expected to
        // be removed while a's revision 1 stays.
        store.removeStaleEntries(setOf(PackageEntryKey(BinaryListArgs("owner1", "com.example.a"), null)))

        assertEquals(1, store.findPackage("owner1", "com.example.a", null).revision)
        assertNull(store.findPackage("owner1", "com.example.b", null))
    }
}
