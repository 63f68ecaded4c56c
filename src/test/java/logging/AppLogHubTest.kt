package logging

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppLogHubTest {
    private val lines = mutableListOf<Triple<Int, String, Throwable?>>()

    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun sendsEachLevelWithAndWithoutThrowableToPlantedTree() {
        val testThread = Thread.currentThread()
        AppLogHub.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // the app logs on its own threads too (HttpClientProvider at start): only this test's lines count
                if (Thread.currentThread() == testThread) lines += Triple(priority, message.lineSequence().first(), t)
            }
        })
        val cause = IllegalStateException("boom")

        AppLogHub.debug("d %d", 1)
        AppLogHub.ROOT.debug(cause, "d2")
        AppLogHub.info("i")
        AppLogHub.tag("T").info(cause, "i2")
        AppLogHub.warn("w")
        AppLogHub.warn(cause, "w2")
        AppLogHub.error("e")
        AppLogHub.error(cause, "e2")

        assertEquals(
            listOf(
                Triple(Log.DEBUG, "d 1", null), Triple(Log.DEBUG, "d2", cause),
                Triple(Log.INFO, "i", null), Triple(Log.INFO, "i2", cause),
                Triple(Log.WARN, "w", null), Triple(Log.WARN, "w2", cause),
                Triple(Log.ERROR, "e", null), Triple(Log.ERROR, "e2", cause),
            ),
            lines,
        )
    }
}
