/*
 * Base for media screens that play a list of ResourceModel items through one AudioView2 and report
 * playback analytics. The list arrives as a PlayerEvent in the fragment arguments under
 * getPlayEventKey(). When that list is present and non-empty, initPlayer builds the player, sets
 * it to cycle through the list and registers this fragment for state and time callbacks. Lifecycle
 * methods forward to the player, and onPlayEvent swaps in a new list. onDestroy releases the
 * player and sends a stop message for getMediaType() over the socket. Subclasses fill in the empty
 * callbacks and set duration and playStartTime, which the reporting methods need.
 */
package cn.gallelia.android.tv.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import cn.gallelia.android.tv.BaseTVApplication
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.core.util.ExceptionUtils
import cn.gallelia.android.tv.core.util.datasource.PlayerDataSourceFactory
import cn.gallelia.android.tv.core.event.PlayerEvent
import cn.gallelia.android.tv.core.socket.SocketClient
import cn.gallelia.android.tv.util.SocketMsgParser
import cn.gallelia.android.tv.util.ToastUtil
import cn.gallelia.android.tv.view.contract.MediaView
import cn.gallelia.android.tv.view.widget.TVVideoView
import cn.gallelia.android.view.TVMainActivity
import cn.gallelia.player.listener.PlayStateListener
import cn.gallelia.player.listener.UpdatePlayTimeListener
import cn.gallelia.player.audio.AudioView2
import cn.gallelia.player.audio.PlayPlan
import cn.gallelia.player.audio.ResourceModel
import cn.gallelia.player.MediaSourceConfig
import cn.gallelia.player.util.PlayerHelper

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.umeng.analytics.MobclickAgent

abstract class BaseMediaFragment : Fragment(), MediaView, PlayStateListener, UpdatePlayTimeListener {

  abstract fun getMediaType(): Int

  protected var resourceModels: List<ResourceModel>? = null
    private set
  protected var player: AudioView2? = null
    private set
  /**
   * Total length of the current item, which subclasses set. reportPlay reports nothing while it is
   * null or not positive, and reportPlayDuration needs both it and playStartTime to be non-null.
   */
  protected var duration: Long? = null

  protected var playStartTime: Long? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val event = arguments?.getParcelable<PlayerEvent?>(getPlayEventKey())

    // Without a usable list no player is created, so player stays null and every later player?.
    // call does nothing.
    if (!loadResourceModels(event)) return

    initPlayer()
  }

  /**
   * Accepts the event's list only when it is non-null and non-empty. If it is rejected, the list
   * loaded earlier is kept.
   */
  private fun loadResourceModels(event: PlayerEvent?): Boolean {
    if (event == null || event.resourceModels == null || event.resourceModels.isEmpty()) {
      return false
    }

    resourceModels = event.resourceModels
    return true
  }

  private fun initPlayer() {
    if (resourceModels == null) return

    // The data source chain wraps an HTTP factory that uses the shared user agent in a
    // PlayerDataSourceFactory, which also receives the player. That sits inside a
    // DefaultDataSourceFactory with the shared bandwidth meter.
    player = AudioView2(activity)
    player!!.onCreate(*resourceModels!!.toTypedArray())
    player!!.setPlayPlan(PlayPlan.CYCLE)
    player!!.addSources(
        MediaSourceConfig(
            2, null,
                DefaultDataSourceFactory(
                    BaseTVApplication.sAppContext,
                    PlayerHelper.BANDWIDTH_METER,
                    PlayerDataSourceFactory(
                        DefaultHttpDataSourceFactory(
                            PlayerHelper.getInstance(BaseTVApplication.sAppContext)
                                .getUserAgent(BaseTVApplication.sAppContext)
                        ),
                        player
                    )
                )
        )
    )
    player!!.setPlayStateListener(this)
    player!!.setUpdatePlayTimeListener(this)
  }

  open fun play() {
    player?.setPlayWhenReady(true)
  }

  open fun pause() {
    player?.pausePlayer()
  }

  open fun isPlaying(): Boolean {
    return player?.isPlaying == true
  }

  /**
   * Time played so far is reported before the list changes. An event without items leaves the
   * current list and playback untouched.
   */
  open fun onPlayEvent(event: PlayerEvent) {
    reportPlayDuration()

    if (!loadResourceModels(event)) return
    player?.startPlayer(*resourceModels!!.toTypedArray())
  }

  override fun onPlayStart(pos: Int, model: ResourceModel?) {}

  override fun onPlayEnd() {}

  override fun onPageChanged(pos: Int) {}

  override fun onPlayIndexChanged(pos: Int) {
    if (pos >= 0 && resourceModels != null && !resourceModels!!.isEmpty()) {
      reportPlay(pos)
    }
  }

  override fun onProgressUpdate(position: Long, duration: Long, preloadStr: String?) {}

  override fun onPlayerError(e: ExoPlaybackException?) {}

  override fun onPlayPaused() {}

  override fun onStart() {
    super.onStart()
    player?.onStart(getCachedView<TVVideoView>(R.id.playerView))
  }

  override fun onResume() {
    super.onResume()

    player?.setShouldAutoPlay(true)
    player?.onResume(getCachedView<TVVideoView>(R.id.playerView))
  }

  override fun onPause() {
    super.onPause()
    player?.onPause()
  }

  override fun onStop() {
    super.onStop()
    player?.onStop()
  }

  override fun onDestroy() {
    super.onDestroy()

    // Reporting runs before the player is released. The stop message tells the socket's other end
    // which media type ended.
    reportPlayDuration()

    player?.onDestroy()
    player?.releasePlayer()
    SocketClient.getInstance().send(SocketMsgParser.buildStopMessage(getMediaType()))
  }

  companion object {

    fun getPlayEventKey(): String {
      return playEventKey
    }

    private const val playEventKey = "playEvent"
  }

  abstract fun getTipsText(): String

  abstract fun getDurationEventKey(): String
  abstract fun getProgressEventKey(): String

  /**
   * time is the whole seconds left, and each value is truncated before the subtraction, e.g.
   * duration 200500 ms and position 197400 ms give 200 - 197 = 3. At that point the tip names the
   * next item, (playerPosition + 1) % size, so with three items position 2 wraps to 0.
   */
  protected fun showPlayTips(position: Long, duration: Long) {
    val time = duration / 1000 - position / 1000
    if (time == 3L) {
      if (!resourceModels!!.isEmpty()) {
        val realPos = player?.playerPosition?.plus(1)?.rem(resourceModels!!.size)
        var tips = getTipsText()
        val audioName = resourceModels!![realPos!!].videoName
        if (!TextUtils.isEmpty(audioName)) {
          tips = "$tips:$audioName"
        }
        ToastUtil.show(activity, tips, Gravity.TOP)
      }
    }
  }

  /**
   * Sends the item's name with the total duration in seconds as the event value, plus a progress
   * event of 1. pos is wrapped into the list size first.
   */
  private fun reportPlay(pos: Int) {
    if (duration != null && duration!! > 0) {
      val params = HashMap<String, String>()
      params["type"] = "noencrypt"
      params["name"] = resourceModels!![pos % resourceModels!!.size].videoName
      MobclickAgent.onEventValue(activity, getDurationEventKey(), params, (duration!! / 1000).toInt())
      MobclickAgent.onEvent(activity, getProgressEventKey(), "1")
    }
  }

  /** * 上报音频播放时长和播放进度 */
  private fun reportPlayDuration() {
    // The local duration is the time elapsed since playStartTime, while this.duration is the
    // item's total. progress is their ratio cut to two decimals, e.g. 45000 of 180000 ms gives
    // 0.25 and reports 45 seconds.
    if (playStartTime != null && duration != null) {
      val duration = System.currentTimeMillis() - playStartTime!!
      // The next report counts from now, so no time is reported twice.
      playStartTime = playStartTime!! + duration
      val progress = duration / this.duration!!.toFloat()
      MobclickAgent.onEvent(activity, getDurationEventKey(), (duration / 1000).toInt().toString() + "")
      MobclickAgent.onEvent(activity, getProgressEventKey(), ((progress * 100).toInt() / 100f).toString() + "")
    }
  }

  fun writeErrorLog(e: Throwable?) {
    // Only a TVMainActivity host receives the log line; with any other host nothing is written.
    if (activity is TVMainActivity) {
      (activity as TVMainActivity).writeLog(ExceptionUtils.getBasicCause(e))
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  @SuppressLint("UseSparseArrays")
  private var viewCache: MutableMap<Int, View?>? = null

  @Suppress("UNCHECKED_CAST")
  open fun <T : View> getCachedView(id: Int): T? {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    if (viewCache!![id] == null) {
      val v = view ?: return null
      val view = v.findViewById<View>(id)
      viewCache!![id] = view
    }
    return viewCache!![id] as T?
  }

  open fun clearViewCache() {
    viewCache?.clear()
  }
}
