/*
 * Turns raw message text into model objects with Gson and builds outgoing pipe-separated messages,
 * without deciding what any message means.
 */
package cn.gallelia.android.tv.parser

import cn.gallelia.android.tv.constants.MessageType
import cn.gallelia.android.tv.model.Connect
import cn.gallelia.android.tv.model.TVMediaSourceModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 不关心上层业务
 */
class MessageParser {

    companion object {
        private val separator = "|"
        /**
         * Regex form of the separator. It is escaped because a bare pipe means alternation and
         * would split at every position.
         */
        val splitPattern = "\\|"

        fun parseConnect(msg: String): Connect {
            return Gson().fromJson(msg, Connect::class.java)
        }

        /**
         * 解析 msgData
         */
        fun parseResourceList(item: String): List<TVMediaSourceModel> {
            val type = object : TypeToken<List<TVMediaSourceModel>>() {}.type
            return Gson().fromJson(item, type)
        }


        fun buildReplyMessage(receivedMsgType: String): String {
            // Example: a reply to a connect message ("0") gives "2|0".
            return MessageType.replyMsgType + separator + receivedMsgType
        }

        fun buildPlayerClosedMessage(playType: Int): String {
            return MessageType.playerClosedMsgType + separator + playType
        }
    }
}
