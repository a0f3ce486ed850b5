/*
 * Routes an incoming message by its type code. Connect and media-list payloads are parsed with
 * MessageParser and posted to the default EventBus as ConnectEvent or PlayerEvent. A disconnect
 * posts a ConnectEvent with only its code. Types that have no branch, such as reply or
 * player-closed, are dropped silently.
 */
package cn.gallelia.android.tv.core.tracking

import cn.gallelia.android.tv.constants.MessageType
import cn.gallelia.android.tv.constants.PlaybackType
import cn.gallelia.android.tv.core.event.ConnectEvent
import cn.gallelia.android.tv.core.event.PlayerEvent
import cn.gallelia.android.tv.parser.MessageParser
import org.greenrobot.eventbus.EventBus

/**
 * 分发事件，业务处理
 *
 * 解析数据发布事件
 */
class EventDispatcher {

    companion object {

        fun dispatch(type: String, msg: String) {
            if (type == MessageType.connectMsgType) {
                val connect = MessageParser.parseConnect(msg)
                // Each connect field is asserted non-null, so a payload missing ua, token, uuid,
                // params or baseUrl throws instead of posting.
                EventBus.getDefault().post(ConnectEvent(ConnectEvent.CONNECTED,
                    connect.ua!!,
                    connect.token!!,
                    connect.uuid!!,
                    connect.params!!,
                    connect.baseUrl!!))
            } else if (type == MessageType.videoListMsgType) { // 播放列表
                val resourceModels = MessageParser.parseResourceList(msg)
                // Video and audio lists are parsed the same way; only the PlaybackType code
                // differs.
                EventBus.getDefault().post(PlayerEvent(resourceModels, PlaybackType.videoType))
            } else if (type == MessageType.audioListMsgType) {
                val resourceModels = MessageParser.parseResourceList(msg)
                EventBus.getDefault().post(PlayerEvent(resourceModels, PlaybackType.audioType))
            } else if (type == MessageType.disconnectMsgType) { // 断开连接
                EventBus.getDefault().post(ConnectEvent(ConnectEvent.DISCONNECTED))
            }
        }
    }
}
