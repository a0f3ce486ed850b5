/*
 * Event name strings for tracking play starts, play duration and play percentage, each split into
 * audio and video variants.
 */
package cn.gallelia.android.tv.core.tracking

/**
 * 数据打点 Key
 */
class TrackingKeys {
    companion object {
        val audioPlayEvent = "audio_play"
        val videoPlayEvent = "video_play"
        val audioPlayDurationEvent = "audio_play_duration"
        val videoPlayDurationEvent = "video_play_duration"
        val audioPlayPercentEvent = "audio_play_percent"
        val videoPlayPercentEvent = "video_play_percent"
    }
}
