/*
 * Runs the TV app's rules on the JVM under Robolectric: which event types EventDispatcher posts to
 * EventBus, a PlayerEvent round trip through a Parcel, the texts that ErrorMessages gives for
 * playback errors and traces, and the texts that ApiExceptions gives for request failures.
 */
package cn.gallelia.android.tv

import android.os.Parcel
import cn.gallelia.android.tv.core.event.ConnectEvent
import cn.gallelia.android.tv.core.event.PlayerEvent
import cn.gallelia.android.tv.core.http.ApiExceptions
import cn.gallelia.android.tv.core.tracking.ErrorMessages
import cn.gallelia.android.tv.core.tracking.EventDispatcher
import cn.gallelia.android.tv.model.TVMediaSourceModel
import cn.gallelia.http.exception.APIException
import com.google.android.exoplayer2.ExoPlaybackException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Robolectric supplies Parcel and the other Android classes these tests touch.
 */
@RunWith(RobolectricTestRunner::class)
class TvRulesTest {
    /**
     * Records each ConnectEvent posted on the default EventBus.
     */
    class Events {
        val connects = mutableListOf<ConnectEvent>()
        @Subscribe
        fun on(event: ConnectEvent) { connects.add(event) }
    }

    @Test
    fun dispatcherPostsOnlyKnownTypes() {
        val events = Events()
        EventBus.getDefault().register(events)
        val full = """{"baseUrl":"http://h/","ua":"ua","token":"t","params":"p","uuid":"u"}"""
        // Type "0" with the full JSON posts one connect event whose baseUrl comes from that JSON.
        EventDispatcher.dispatch("0", full)
        assertEquals("http://h/", events.connects.single().baseUrl)

        // An unknown type posts nothing, so the count stays at one.
        EventDispatcher.dispatch("99", full)
        assertEquals(1, events.connects.size)

        // Type "1" posts an event whose code is DISCONNECTED.
        EventDispatcher.dispatch("1", "")
        assertEquals(ConnectEvent.DISCONNECTED, events.connects.last().code)
        // Unregistering keeps this subscriber off the shared default bus for later tests.
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun playerEventSurvivesAParcel() {
        val event = PlayerEvent(listOf(TVMediaSourceModel(2, "http://h/a.m3u8", "A", null, "L", "C", 1.5, "x", "v3")), 1)
        val parcel = Parcel.obtain()
        event.writeToParcel(parcel, 0)
        // Rewinds to the start so the read begins where the write began.
        parcel.setDataPosition(0)
        // Equality after the round trip shows that every field written is read back.
        assertEquals(event, PlayerEvent.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun playbackErrorsAreNamed() {
        // A source error and an unexpected error each map to their own fixed text.
        assertEquals("资源错误", ErrorMessages.getPlaybackErrorMessage(ExoPlaybackException.createForSource(IOException())))
        assertEquals("内部异常", ErrorMessages.getPlaybackErrorMessage(ExoPlaybackException.createForUnexpected(RuntimeException())))
        // Any other throwable gives its own message, and null gives a fixed text.
        assertEquals("bad", ErrorMessages.getPlaybackErrorMessage(IllegalStateException("bad")))
        assertEquals("未知错误", ErrorMessages.getPlaybackErrorMessage(null))
        val trace = ErrorMessages.getErrorMessage(RuntimeException("outer", IOException("root")))
        // The trace is that of the root cause alone, so the outer message does not appear in it.
        assertTrue(trace.startsWith("java.io.IOException: root"))
        assertFalse(trace.contains("outer"))
    }

    @Test
    fun requestFailuresGetUserText() {
        // Wraps a Retrofit error response with the given status code.
        fun http(code: Int) = HttpException(Response.error<String>(code, ResponseBody.create(MediaType.parse("text/plain"), "x")))
        fun message(t: Throwable) = (ApiExceptions.toApiException(t) as APIException).message
        // 409 and 401 each have a fixed text, and 503 gets a text with its code appended.
        assertEquals("您已经在其他设备登录，请重新登录", message(http(409)))
        assertEquals("请先登录以使用此功能", message(http(401)))
        assertEquals("出现错误,错误码：503", message(http(503)))
        // 404 keeps the HttpException's own message.
        assertEquals(http(404).message, message(http(404)))
        // UnknownHostException and ConnectException each get their own network text.
        assertEquals("网络错误，请设置网络后重试", message(UnknownHostException()))
        assertEquals("网络连接异常，请检查您的网络状态", message(ConnectException()))
        val other = IllegalStateException()
        // A throwable of any other kind comes back as the same instance, not wrapped.
        assertSame(other, ApiExceptions.toApiException(other))
    }
}
