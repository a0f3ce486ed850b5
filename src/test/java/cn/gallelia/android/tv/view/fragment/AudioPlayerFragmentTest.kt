/*
 * Tests AudioPlayerFragment after an audio list reaches EventDispatcher as event "11": the first
 * title shown, the first URI requested, and when the next-track toast appears. The mock server
 * never answers, so playback stays on the first item, and onProgress is driven by hand to simulate
 * position.
 */
package cn.gallelia.android.tv.view.fragment

import android.widget.TextView
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.core.tracking.EventDispatcher
import cn.gallelia.android.view.TVMainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.waitUntil
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AudioPlayerFragmentTest {
    private val server = MockWebServer().apply {
        // Unanswered, so the player stays on the first item.
        setDispatcher(object : Dispatcher() {
            // NO_RESPONSE keeps the connection open without a reply, so the first request is
            // recorded but never completes.
            override fun dispatch(request: RecordedRequest) = MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
        })
        start()
    }
    private val controller = Robolectric.buildActivity(TVMainActivity::class.java).setup()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server.shutdown()
    }

    private fun showList(): AudioPlayerFragment {
        // JSON keys are used as the fragment reads them. Each item's URI points at this server, so
        // the media request shows up in takeRequest.
        val items = listOf("A", "B").joinToString(",", "[", "]") {
            """{"vidioType":3,"vidioUri":"${server.url("/$it.mp3")}","videoName":"Song $it"}"""
        }
        EventDispatcher.dispatch("11", items)
        var fragment: AudioPlayerFragment? = null
        // Dispatch shows the fragment asynchronously, so this polls until the container holds an
        // AudioPlayerFragment with a created view.
        waitUntil {
            fragment = controller.get().supportFragmentManager.findFragmentById(cn.gallelia.common.R.id.container) as? AudioPlayerFragment
            fragment?.view != null
        }
        return fragment!!
    }

    @Test
    fun audioListShowsFirstTitleAndPlaysFirstUri() {
        val fragment = showList()
        assertEquals("Song A", fragment.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        // The first URI must be requested within 10 s. A request for /B.mp3 would mean the player
        // skipped ahead.
        assertEquals("/A.mp3", server.takeRequest(10, TimeUnit.SECONDS)!!.path)
    }

    @Test
    fun nextTrackTipShowsThreeSecondsBeforeTheEnd() {
        val fragment = showList()
        val shown = ShadowToast.shownToastCount()
        // Position 5000 of 10000 leaves 5 s, so no toast is expected. At 7000, 3 s remain and the
        // tip for the next title appears.
        fragment.onProgress(5000, 10000, null)
        assertEquals(shown, ShadowToast.shownToastCount())

        fragment.onProgress(7000, 10000, null)
        val tip = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv).text.toString()
        // The tip names item B, the item after the one playing.
        assertEquals("即将播放下一首:Song B", tip)
    }
}
