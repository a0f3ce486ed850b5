/*
 * Wraps a log message and posts it on the default EventBus so any subscriber can display it.
 */
package cn.gallelia.android.tv.core.event

import org.greenrobot.eventbus.EventBus

data class LoggerEvent(
    val msg: String
) {
    companion object {
        /**
         * 发布日志小助手事件
         */
        fun postEvent(msg: String) {
            EventBus.getDefault().post(LoggerEvent(msg))
        }
    }
}
