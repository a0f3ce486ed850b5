package testsupport

import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Idles the main looper in step with real time until the condition holds; fails after the timeout. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** Idles the main looper for about this long in real time. */
fun idle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** A phone: a WebSocket client of the TV's server on port 3000 that keeps the frames it receives. */
class PhoneClient {
    val received = LinkedBlockingQueue<String>()
    @Volatile var open = false
    private val client = OkHttpClient()
    val socket: WebSocket = client.newWebSocket(Request.Builder().url("ws://127.0.0.1:3000/").build(),
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { open = true }
            override fun onMessage(webSocket: WebSocket, text: String) { received.put(text) }
        })

    init {
        waitUntil { open }
    }

    /** The next frame from the TV, idling the main looper while waiting; null after the timeout. */
    fun next(timeoutMs: Long = 10000): String? {
        var frame: String? = null
        runCatching { waitUntil(timeoutMs) { received.poll(10, TimeUnit.MILLISECONDS)?.also { frame = it } != null } }
        return frame
    }
}
