package cn.gallelia.android.tv.core.player

import android.net.Uri
import android.widget.TextView
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.core.http.ApiClient
import cn.gallelia.android.view.TVMainActivity
import cn.gallelia.http.http.HttpManager
import cn.gallelia.player.audio.AudioView2
import cn.gallelia.player.audio.ResourceModel
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import testsupport.idle
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class GalleliaDataSourceTest {
    companion object {
        /**
         * Sixteen characters, so one read into readKey's 64-byte buffer holds it all. The server
         * sends it as a JSON string, and the tests expect the source to yield it without the
         * quotes.
         */
        const val KEY = "0123456789abcdef"
        val keys = object : Dispatcher() {
            // Only key_id=K gets a key. Any other id, such as BAD in the failure test, gets HTTP
            // 500.
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl!!.queryParameter("key_id") == "K") MockResponse().setBody("\"$KEY\"")
                else MockResponse().setResponseCode(500)
        }
        // One key API for the whole class: KeyRepository binds to the first base URL it sees.
        var server = MockWebServer().apply { setDispatcher(keys); start() }
    }

    @Before
    fun setUp() {
        // Runs before every test with the current server's URL. The retry test restarts the server
        // on the same port, so this URL stays valid for later tests.
        ApiClient.getInstance().init(RuntimeEnvironment.getApplication(), server.url("/").toString(), "p", "t", "ua")
    }

    /**
     * encryptVersion picks the key endpoint: "" leads to /av/key and "v3" to /v3/av_key, as the
     * tests assert.
     */
    private fun factory(uri: String, encryptVersion: String): GalleliaDataSourceFactory {
        val model = ResourceModel(2, uri).apply { lessonId = "L1"; courseId = "C1"; this.encryptVersion = encryptVersion }
        // The AudioView2 is given the model through onCreate, and the tests expect the model's
        // lessonId and courseId (L1, C1) as lesson_id and course_id on the key request.
        val audioView = AudioView2(RuntimeEnvironment.getApplication(), HttpManager.getMediaOkHttpClient(false))
        audioView.onCreate(model)
        return GalleliaDataSourceFactory(OkHttpDataSourceFactory(HttpManager.getMediaOkHttpClient(false), "ua"), audioView)
    }

    private fun readKey(factory: GalleliaDataSourceFactory, uri: String) = readKey(factory.createDataSource(), uri)

    /**
     * Returns the bytes of a single read only, so the tests expect the whole key to arrive in the
     * first read.
     */
    private fun readKey(source: DataSource, uri: String): String {
        source.open(DataSpec(Uri.parse(uri)))
        val buffer = ByteArray(64)
        val read = source.read(buffer, 0, buffer.size)
        source.close()
        return String(buffer, 0, read)
    }

    /** The newest request the key API got. */
    private fun lastRequest() = generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS) }.last().requestUrl!!

    @Test
    fun keyIsFetchedOnceFromTheKeyApi() {
        val uri = "gallelia://x?key_id=K&v=V1"
        val factory = factory(uri, "")
        // The server is shared across the class, so earlier tests' requests are counted too. Only
        // the difference from this baseline is checked.
        val before = server.requestCount

        assertEquals(KEY, readKey(factory, uri))
        val request = lastRequest()
        assertEquals("/av/key", request.encodedPath())
        assertEquals("L1", request.queryParameter("lesson_id"))
        assertEquals("C1", request.queryParameter("course_id"))
        assertEquals("V1", request.queryParameter("version"))
        assertEquals("K", request.queryParameter("key_id"))

        // A second open of the same URI is served from the factory's cache, also by a source
        // that was closed and opened again.
        assertEquals(KEY, readKey(factory, uri))
        val source = factory.createDataSource()
        assertEquals(KEY, readKey(source, uri))
        assertEquals(KEY, readKey(source, uri))
        // Four reads through two sources produce one request: the first fetch, then three cache
        // hits, including a reopened source.
        assertEquals(before + 1, server.requestCount)
    }

    @Test
    fun keyThatComesOnARetryIsWaitedFor() {
        val uri = "gallelia://x?key_id=K&v=V2"
        val factory = factory(uri, "")
        // The key API refuses the first connection and listens again before the retry 2 s later.
        val port = server.port
        server.shutdown()
        // Replaces the companion's server, so setUp and later tests use this one. It reuses the
        // old port, so base URLs already bound elsewhere still reach it once it starts after 500
        // ms.
        server = MockWebServer().apply { setDispatcher(keys) }
        thread { Thread.sleep(500); server.start(port) }

        // Passes only if the source keeps trying past the refused first connection and returns the
        // key served after the restart.
        assertEquals(KEY, readKey(factory, uri))
    }

    @Test
    fun v3ResourcesFetchTheV3Key() {
        val uri = "gallelia://x?key_id=K&v=V3"
        // With encryptVersion "v3" the version goes out as "v" rather than "version", and the path
        // is /v3/av_key.
        assertEquals(KEY, readKey(factory(uri, "v3"), uri))
        val request = lastRequest()
        assertEquals("/v3/av_key", request.encodedPath())
        assertEquals("V3", request.queryParameter("v"))
        assertEquals("K", request.queryParameter("key_id"))
        assertEquals("L1", request.queryParameter("lesson_id"))
    }

    @Test
    fun failedKeyRequestIsLoggedAndShown() {
        // A real activity is needed for the log panel and toast that the failure path writes to.
        val controller = Robolectric.buildActivity(TVMainActivity::class.java).setup()
        val uri = "gallelia://x?key_id=BAD&v=V1"

        // Without a key the source falls back to plain HTTP, which can't read this URI.
        val result = runCatching { factory(uri, "").createDataSource().open(DataSpec(Uri.parse(uri))) }
        // Lets posted UI work, such as the log line and toast, run before the assertions.
        idle(200)

        // The open is expected to throw IOException instead of returning, because the plain HTTP
        // fallback can't handle the gallelia scheme.
        assertTrue(result.exceptionOrNull() is IOException)
        // The activity's log panel holds the failure.
        val log = controller.get().findViewById<TextView>(R.id.tvLog).text.toString()
        assertTrue(log, log.contains("HTTP 500"))
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(cn.gallelia.android.widget.toast.R.id.tv).text
        // Only the prefix is checked, so text appended after it doesn't matter.
        assertTrue(text.startsWith("视频解密失败，检查网络后重试"))
        // Tears the activity down so it doesn't leak into later tests.
        controller.pause().stop().destroy()
    }
}
