/*
 * Wraps a player throwable and posts it on the default EventBus, apart from the plain text log
 * events.
 */
package cn.gallelia.android.tv.core.event

import org.greenrobot.eventbus.EventBus

data class PlayerLoggerEvent(
    val throwable: Throwable
) {
    companion object {
        /**
         * 发布播放器异常事件
         */
        fun postEvent(throwable: Throwable) {
            EventBus.getDefault().post(PlayerLoggerEvent(throwable))
        }
    }
}
