package cn.gallelia.android.tv.constants

/**
 * Type codes are strings because they are compared against the text that EventDispatcher receives.
 */
class MessageType {
    companion object {
        val connectMsgType = "0"
        val disconnectMsgType = "1"
        val playMsgType = "2"
        val playOneMsgType = "10"
        val playTwoMsgType = "11"
        val playThreeMsgType = "12"
    }
}
