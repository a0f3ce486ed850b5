/*
 * Runs a WebSocket endpoint on a port, passes each text message to EventDispatcher, answers it,
 * and pings the client on a timer. On connecting, it stores the socket, resets the missed-pong
 * count and starts the heartbeat, and each pong resets the count. When the client closes, a
 * disconnect is dispatched and the server stops, then listens again on the same port.
 */
package cn.gallelia.android.tv.core.socket

import cn.gallelia.android.tv.constants.MessageType
import cn.gallelia.android.tv.core.event.LoggerEvent
import cn.gallelia.android.tv.core.tracking.EventDispatcher
import cn.gallelia.android.tv.parser.MessageParser
import com.koushikdutta.async.AsyncServer
import com.koushikdutta.async.http.WebSocket
import com.koushikdutta.async.http.server.AsyncHttpServer
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import java.util.Timer
import java.util.TimerTask

class WebSocketServer private constructor() {

    private var webSocket: WebSocket? = null
    private val server = AsyncHttpServer()

    private var timer: Timer? = null
    /**
     * Counts the pings sent since the last pong; both the timer thread and the pong callback
     * change it.
     */
    private var retryCount = 0

    @Volatile
    private var connected = false;
    private val heartbeatInterval = 20000L

    fun startServer(port: Int) {
        connected = false
        server.websocket("/") { socket: WebSocket, _: AsyncHttpServerRequest ->
            connected = true
            webSocket = socket
            retryCount = 0
            scheduleHeartbeat()

            socket.setStringCallback { message ->
                val splitMessage = message.split(MessageParser.splitPattern.toPattern()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (splitMessage.size >= 2) {
                    EventDispatcher.dispatch(splitMessage[0], splitMessage[1])
                    webSocket?.send(MessageParser.buildReplyMessage(splitMessage[0]))
                }
            }

            socket.setPongCallback {
                retryCount = 0;
            }

            socket.setEndCallback {
                LoggerEvent.postEvent("endCallback")
            }

            socket?.setClosedCallback {
                LoggerEvent.postEvent("closeCallback")
                EventDispatcher.dispatch(MessageType.disconnectMsgType, "")
                connected = false
                server.stop()
                stopTimer()
                // Listen again after the client has gone away, once the selector has released
                // the stopped socket's port
                AsyncServer.getDefault().postDelayed({ startServer(port) }, 100)
            }
        }

        // Unlike the closed callback, this path does not listen again, so the server stays stopped
        // until startServer is called.
        server.setErrorCallback {
            it.printStackTrace()
            LoggerEvent.postEvent("errorCallback")
            EventDispatcher.dispatch(MessageType.disconnectMsgType, "")
            connected = false;
            server.stop()
            stopTimer()
        }
        server.listen(port)

    }

    fun send(message: String) {
        webSocket?.send(message)
    }

    fun close() {
        // The server is closing for good: its socket must not start listening again.
        webSocket?.setClosedCallback(null)
        webSocket?.close()
        server.stop()
        stopTimer()
    }

    companion object {
        private const val TAG = "WebSocket"
        // 懒加载
        val instance by lazy { WebSocketServer() }
    }


    // Pings the client periodically; after three pings without a pong a disconnect is reported
    private fun scheduleHeartbeat() {
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                // With a 20-second interval and no pongs, the runs at 20, 40 and 60 s raise the
                // count to 3, so the run at 80 s reports the disconnect.
                if (retryCount >= 3) {
                    EventDispatcher.dispatch(MessageType.disconnectMsgType, "")
                    stopTimer()
                }
                webSocket?.ping("")
                retryCount++
            }
        }
        // A cancelled java.util.Timer accepts no new tasks, so each connection cancels the old
        // timer and creates a new one.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(timerTask, heartbeatInterval, heartbeatInterval)
    }

    private fun stopTimer() {
        timer?.cancel()
        timer?.purge()
    }
}
