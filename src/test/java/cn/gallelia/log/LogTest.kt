/*
 * Tests the logging helpers against Robolectric's ShadowLog. AppLog writes debug and error lines
 * and skips null, Logger.LOGD writes only for loggable tags, and LogPrinter splits long messages
 * into chunks.
 */
package cn.gallelia.log

import android.util.Log
import cn.gallelia.utils.log.LogPrinter
import cn.gallelia.utils.log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogTest {
    /**
     * Reduces each captured entry to its level and message.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type to it.msg }

    @Test
    fun appLogReachesTheLog() {
        AppLog.debug("app", "hello")
        AppLog.error("app", "broken")
        // A null message is expected to write nothing.
        AppLog.debug("app", null)
        assertEquals(listOf(Log.DEBUG to "hello", Log.ERROR to "broken"), logs("app"))
    }

    @Test
    fun loggerWritesOnlyForLoggableTags() {
        // "quiet" was never made loggable, so the line is dropped.
        Logger.LOGD("quiet", "dropped")
        assertTrue(logs("quiet").isEmpty())
        ShadowLog.setLoggable("loud", Log.DEBUG)
        Logger.LOGD("loud", "kept")
        assertEquals(listOf(Log.DEBUG to "kept"), logs("loud"))
    }

    @Test
    fun logPrinterSplitsLongMessages() {
        LogPrinter.println(Log.INFO, "long", "a".repeat(8000))
        // 8000 characters are split into two 3500-character chunks and a 1000-character remainder.
        assertEquals(listOf(3500, 3500, 1000), ShadowLog.getLogsForTag("long").map { it.msg.length })
    }
}
