/*
 * Integer codes that mark a PlayerEvent media list as audio or video playback.
 */
package cn.gallelia.android.tv.constants

/**
 * 播放指定类型
 */
class PlaybackType {
    companion object {
        val audioType = 1
        val videoType = 2
    }
}
