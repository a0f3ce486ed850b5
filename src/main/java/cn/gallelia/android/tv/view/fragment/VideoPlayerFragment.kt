/*
 * Video variant of BaseAudioFragment. It attaches the layout's VideoView2 to the inherited
 * audioView and toggles a loading row and a control icon as playback starts and pauses. It also
 * supplies the tip text, player type and analytics event names the base class reads.
 */
package cn.gallelia.android.tv.view.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.constants.PlaybackType
import cn.gallelia.android.tv.core.tracking.ErrorMessages
import cn.gallelia.android.tv.core.tracking.TrackingKeys
import cn.gallelia.android.tv.parser.Toaster
import cn.gallelia.player.audio.ResourceModel
import cn.gallelia.player.video.VideoView2
import cn.gallelia.utils.ViewUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.umeng.analytics.MobclickAgent

class VideoPlayerFragment : BaseAudioFragment() {

  override fun showLoading() {
    requireView().findViewById<View>(R.id.llProgress).visibility = View.VISIBLE
  }

  override fun hideLoading() {
    requireView().findViewById<View>(R.id.llProgress).visibility = View.GONE
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // With a null audioView this call is skipped and no player view is attached.
    audioView?.setExoPlayerView(requireView().findViewById<View>(R.id.playerView) as VideoView2)
  }

  override fun onPlayStarted(index: Int, model: ResourceModel?) {
    super.onPlayStarted(index, model)
    // The control icon stays hidden while playing and is shown again by onPaused.
    ViewUtils.goneView(requireView().findViewById<ImageView>(R.id.ivControl))
    // Set again at every play start. duration is null when audioView is null.
    startTime = System.currentTimeMillis()
    this.duration = audioView?.duration
    // Sends a video-play analytics event for every start.
    MobclickAgent.onEvent(activity, TrackingKeys.videoPlayEvent)
  }

  override fun onPaused() {
    super.onPaused()
    ViewUtils.showView(requireView().findViewById<ImageView>(R.id.ivControl))
  }

  override fun onPlayerError(error: ExoPlaybackException?) {
    super.onPlayerError(error)
    // An error is treated as the end of playback. Then a toast shows a message derived from the
    // error, and the error is logged.
    onPlaybackEnded()
    Toaster.showLong(activity, "播放器出错：" + ErrorMessages.getPlaybackErrorMessage(error), Gravity.CENTER)
    logError(error)
  }

  override fun onProgress(positionMs: Long, durationMs: Long, label: String?) {
    super.onProgress(positionMs, durationMs, label)
    // Each progress tick also passes position and duration to showNextTrackTip.
    showNextTrackTip(positionMs, durationMs)
  }

  /**
   * Reads resources through context!!, so it must only be read while the fragment is attached.
   */
  override val tipText: String
    get() = context!!.resources.getString(R.string.tv_video_play_tips)

  override val playerType: Int
    get() = PlaybackType.videoType

  override val durationEventName: String
    get() = TrackingKeys.videoPlayDurationEvent

  override val progressEventName: String
    get() = TrackingKeys.videoPlayPercentEvent

  override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return layoutInflater.inflate(R.layout.layout_videoplayer, container, false)
  }
}
