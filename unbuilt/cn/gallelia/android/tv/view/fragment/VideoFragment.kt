/*
 * Fills in BaseMediaFragment for video playback: it supplies the layout, the media type, the event
 * keys and the tip text. It reacts to player callbacks by hiding or showing the control icon and
 * recording when playback started and how long it lasts. On a player error it pauses, toasts and
 * logs.
 */
package cn.gallelia.android.tv.view.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.core.common.ErrorMessages
import cn.gallelia.android.tv.core.common.EventKeys
import cn.gallelia.android.tv.media.MediaTypes
import cn.gallelia.android.tv.util.ToastUtils
import cn.gallelia.player.audio.ResourceModel
import cn.gallelia.utils.ViewUtils

import com.google.android.exoplayer2.ExoPlaybackException
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.layout_videoplayer.*

/**
 * TV 视频播放器 Fragment
 */
class VideoFragment : BaseMediaFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base setup; when player is null no view is attached.
        player?.setExoPlayerView(playerView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_videoplayer, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTipsText(): String {
        // The !! throws if the fragment is no longer attached to a context.
        return context!!.resources.getString(R.string.tv_video_play_tips)
    }

    override fun getMediaType(): Int {
        return MediaTypes.videoType
    }

    override fun getDurationEventKey(): String {
        return EventKeys.durationEventKey
    }

    override fun getProgressEventKey(): String {
        return EventKeys.progressEventKey
    }

    override fun onPlayStart(index: Int, model: ResourceModel?) {
        ViewUtils.goneView(ivControl)
        // Start time is in milliseconds; duration stays null when player is null.
        playStartTime = System.currentTimeMillis()
        duration = player?.getDuration()
        // Each play start is counted as an analytics event.
        MobclickAgent.onEvent(activity, EventKeys.playEventKey)
    }

    override fun onPlayEnd() {
        ViewUtils.showView(ivControl)
    }

    override fun onPlayerError(e: ExoPlaybackException?) {
        // Playback is paused before the error toast, and then the error is written to the log.
        onPlayPaused()
        ToastUtils.showError(activity, "播放器播放视频资源出错" + ErrorMessages.describe(e), Gravity.CENTER)
        writeErrorLog(e)
    }

    override fun onProgressUpdate(current: Long, total: Long, message: String?) {
        // Only current and total are used; the message is ignored.
        showPlayTips(current, total)
    }
}
