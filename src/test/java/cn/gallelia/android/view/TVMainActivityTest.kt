/*
 * Runs end-to-end Robolectric tests of TVMainActivity, driven by a PhoneClient over a websocket.
 * Frames are "code|payload" strings, and the activity acknowledges each handled frame with
 * "2|code". The mock server answers /av/key with "k3y" and leaves every other request open, so
 * players stay loading. start() builds the activity, pair() sends the connect frame and waits for
 * the success panel, and press() sends one key press. The tests cover the QR panel, pairing and
 * key API setup, re-pairing after a close, routing lists to players, play/pause on the centre key,
 * and the back-key chain.
 */
package cn.gallelia.android.view

import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.api.KeyRepository
import cn.gallelia.android.tv.view.fragment.AudioPlayerFragment
import cn.gallelia.android.tv.view.fragment.QrCodeFragment
import cn.gallelia.android.tv.view.fragment.VideoPlayerFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testsupport.PhoneClient
import testsupport.idle
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class TVMainActivityTest {
    private val server = MockWebServer().apply {
        // Media requests stay unanswered, so the player keeps loading the first item.
        setDispatcher(object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                if (request.path!!.startsWith("/av/key")) MockResponse().setBody("\"k3y\"")
                else MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
        })
        start()
    }
    /**
     * Set by start(), which each test calls first. tearDown reads activity, so a test that skips
     * start() would fail in teardown.
     */
    private lateinit var controller: ActivityController<TVMainActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on every access, so it always reflects the latest fragment transaction in the
     * container.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(cn.gallelia.common.R.id.container)

    private fun start(): TVMainActivity {
        controller = Robolectric.buildActivity(TVMainActivity::class.java).setup()
        return activity
    }

    @After
    fun tearDown() {
        // The re-pairing test destroys the activity itself, and destroying it twice would fail.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        server.shutdown()
    }

    private fun visible(id: Int) = activity.findViewById<View>(id)?.visibility == View.VISIBLE

    /**
     * Code 0 is the connect frame. Its payload gives this server as baseUrl plus the ua, token and
     * params that later key requests are expected to carry as headers.
     */
    private fun connectFrame() =
        """0|{"baseUrl":"${server.url("/")}","ua":"UA/1","token":"tok","params":"p=1","uuid":"u1"}"""

    private fun items(vararg names: String) = names.joinToString(",", "[", "]") {
        """{"vidioType":3,"vidioUri":"${server.url("/$it.wav")}","videoName":"Song $it"}"""
    }

    private fun pair(): PhoneClient = PhoneClient().apply {
        socket.send(connectFrame())
        assertEquals("2|0", next())
        waitUntil { visible(R.id.llConnectSuccess) }
    }

    private fun press(code: Int) {
        // Sends a full press, down then up, and idles 200 ms so the posted UI changes happen
        // before the caller asserts.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(200)
    }

    @Test
    fun startShowsQrPanelWithCode() {
        start()
        waitUntil { activity.findViewById<ImageView>(R.id.ivQr).drawable is BitmapDrawable }
        assertTrue(visible(R.id.llQrContainer))
        assertFalse(visible(R.id.llConnectSuccess))
    }

    @Test
    fun connectFramePairsAndNamesTheKeyApi() {
        start()
        val phone = PhoneClient()
        // A frame without a bar gets no answer and changes nothing.
        phone.socket.send("hello")
        // next(1500) returns null when no frame arrives within 1.5 s.
        assertNull(phone.next(1500))
        assertTrue(visible(R.id.llQrContainer))

        phone.socket.send(connectFrame())
        assertEquals("2|0", phone.next())
        waitUntil { visible(R.id.llConnectSuccess) }
        assertFalse(visible(R.id.llQrContainer))

        // The key comes from the baseUrl named in the connect frame, and the headers below prove
        // token, params and ua were applied.
        assertEquals("k3y", KeyRepository.getInstance().getKey("L", "C", "V", "K").blockingFirst())
        val request = server.takeRequest()
        assertEquals("/av/key", request.requestUrl!!.encodedPath())
        assertEquals("K", request.requestUrl!!.queryParameter("key_id"))
        assertEquals("tok", request.getHeader("X-Auth-Token"))
        assertEquals("p=1", request.getHeader("X-Static-Params"))
        assertEquals("UA/1", request.getHeader("User-Agent"))
    }

    @Test
    fun closedSocketBringsBackQrPanelAndAnotherPhoneCanPair() {
        start()
        // Close code 1000 is a normal closure, and the activity is expected to drop back to the QR
        // panel.
        pair().socket.close(1000, "bye")
        waitUntil { visible(R.id.llQrContainer) }
        assertFalse(visible(R.id.llConnectSuccess))
        // Gives the activity time to settle after the close before a second phone pairs.
        idle(300)
        pair()

        // The destroyed activity's server answers no phone, though one was connected.
        controller.pause().stop().destroy()
        idle(500)
        var opened = false
        // Nothing should accept a websocket at this address after destroy, so opened stays false
        // through the one-second idle.
        OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:3000/").build(),
            object : WebSocketListener() { override fun onOpen(webSocket: WebSocket, response: Response) { opened = true } })
        idle(1000)
        assertFalse(opened)
    }

    @Test
    fun listsShowTheirPlayerAndALaterListGoesToTheSameScreen() {
        start()
        val phone = pair()
        phone.socket.send("11|" + items("A", "B"))
        assertEquals("2|11", phone.next())
        waitUntil { fragment is AudioPlayerFragment }
        val audio = fragment
        phone.socket.send("11|" + items("C"))
        assertEquals("2|11", phone.next())
        // Drains recorded requests with 10 ms polls until one for /C.wav appears, showing the
        // second audio list was loaded into the existing fragment.
        waitUntil { server.requestCount > 0 && generateSequence { server.takeRequest(10, java.util.concurrent.TimeUnit.MILLISECONDS) }.any { it.path == "/C.wav" } }
        assertSame(audio, fragment)

        // Code 11 opens the audio player and code 10 the video player, so this list switches
        // screens.
        phone.socket.send("10|" + items("D"))
        assertEquals("2|10", phone.next())
        waitUntil { fragment is VideoPlayerFragment }
        // Leaving the audio player tells the phone which player it was.
        assertEquals("12|1", phone.next())
    }

    @Test
    fun centreKeyPausesAndResumesThePlayer() {
        start()
        val phone = pair()
        // A list without items shows a player with nothing to play; centre leaves it stopped.
        phone.socket.send("10|[]")
        waitUntil { fragment is VideoPlayerFragment }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(activity.isPlaying())

        phone.socket.send("11|" + items("A"))
        // Waits until the audio item is actually playing, so the toggles below start from a known
        // state.
        waitUntil { fragment is AudioPlayerFragment && activity.isPlaying() }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(activity.isPlaying())
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.isPlaying())
    }

    @Test
    fun backLeadsFromPlayerToSuccessPanelToQrPanelToExitPrompt() {
        start()
        val phone = pair()
        phone.socket.send("10|" + items("A"))
        assertEquals("2|10", phone.next())
        waitUntil { fragment is VideoPlayerFragment }

        // Back from a player returns to QrCodeFragment showing the success panel and reports
        // "12|2" to the phone.
        press(KeyEvent.KEYCODE_BACK)
        waitUntil { fragment is QrCodeFragment && visible(R.id.llConnectSuccess) }
        assertEquals("12|2", phone.next())

        press(KeyEvent.KEYCODE_BACK)
        waitUntil { visible(R.id.llQrContainer) }
        assertFalse(visible(R.id.llConnectSuccess))

        // Only the first press: a second one within two seconds calls System.exit.
        press(KeyEvent.KEYCODE_BACK)
        // The first press on the QR panel only shows this toast and stays on QrCodeFragment.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertTrue(fragment is QrCodeFragment)
    }
}
