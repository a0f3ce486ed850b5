/*
 * String codes that name each kind of message; MessageParser joins the reply and player-closed
 * codes with a pipe to build outgoing messages.
 */
package cn.gallelia.android.tv.constants

class MessageType {
    companion object {
        val connectMsgType = "0"
        val disconnectMsgType = "1"
        val replyMsgType = "2"
        val videoListMsgType = "10"
        val audioListMsgType = "11"
        val playerClosedMsgType = "12"
    }
}
