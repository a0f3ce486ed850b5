/*
 * Shows the current item of BaseMediaFragment's audio playlist and keeps its views in step with
 * the player. Player callbacks, which the base class registers, drive the cover animation and the
 * selected state of the pollrod image. Index changes fill the cover, title, type and background
 * again for the new item. onPlayStart records the start time and total duration that the base
 * class's analytics reports read. Views come from this class's own lazily filled cache, which the
 * base class's lifecycle code also reaches because getCachedView is overridden.
 */
package cn.gallelia.android.tv.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.gallelia.image.ImageLoader
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.constant.MediaType
import cn.gallelia.android.tv.util.SocketMsgParser
import cn.gallelia.android.tv.util.ToastUtil
import cn.gallelia.android.tv.core.util.StatisticsEvents
import cn.gallelia.android.tv.core.util.ExceptionUtils
import cn.gallelia.android.tv.widget.AlbumCoverView
import cn.gallelia.player.audio.ResourceModel
import cn.gallelia.utils.PhoneUtils
import cn.gallelia.utils.TimeUtil

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.umeng.analytics.MobclickAgent

import org.json.JSONObject

class AudioFragment : BaseMediaFragment() {

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.layout_audioplayer, container, false)
  }

  /**
   * The padding is set in a posted runnable because flCover has no measured height until layout
   * has run. Its height becomes ivPollrod's left padding. The first item is shown at once, before
   * any index change arrives.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    getCachedView<FrameLayout>(R.id.flCover)!!
        .post {
            val smallSpace = activity!!.resources.getDimension(R.dimen.small_space).toInt()
            val ivPollrod = getCachedView<ImageView>(R.id.ivPollrod)!!
            val flCover = getCachedView<FrameLayout>(R.id.flCover)!!
            ivPollrod.setPadding(flCover.height, smallSpace, 0, smallSpace)
        }

    reportPlay(0)
  }

  /**
   * Fills the cover, title, type and background views from the item at pos, so pos must already be
   * inside the list. The round cover uses the music_cover size as width and height and half of it
   * as corner radius, so it draws as a circle. The background is requested at the longer of the
   * window's two sides.
   */
  private fun reportPlay(pos: Int) {
    val models = resourceModels
    val model = models!![pos]

    val size = activity!!.resources.getDimension(R.dimen.music_cover).toInt()
    ImageLoader.loadRoundImage(
        activity, getCachedView<AlbumCoverView>(R.id.ivCover), model?.imageUri, size, size, size / 2, 0,
        R.mipmap.ic_place_holder
    )

    // 音频名称
    getCachedView<TextView>(R.id.tvTitle)!!
        .text = model?.videoName

    // 音频类型
    val audioTypeView = getCachedView<TextView>(R.id.tvAudioType)
    audioTypeView!!.text = getAudioType(model!!)

    ImageLoader.loadImage(
        this,
        getCachedView<ImageView>(R.id.ivBgCover),
        model?.imageUri,
        Math.max(PhoneUtils.getWindowWidth(activity), PhoneUtils.getWindowHight(activity)),
        0, R.mipmap.bg_placeholder
    )
  }

  /** * 获取音频类型 */
  private fun getAudioType(model: ResourceModel): String {
    // An empty extParam, JSON that fails to parse or a missing type field all give an empty
    // string.
    try {
      val extParam = model.extParam
      if (!TextUtils.isEmpty(extParam)) {
        return JSONObject(extParam).optString(SocketMsgParser.PARAM_AUDIO_TYPE)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return ""
  }

  /**
   * Besides starting the cover animation, this stores the start time and the player's total
   * duration, which reportPlay and reportPlayDuration in the base class read.
   */
  override fun onPlayStart(pos: Int, model: ResourceModel?) {
    playing = true

    val ivCover = getCachedView<AlbumCoverView>(R.id.ivCover)
    ivCover?.start()

    val ivPollrod = getCachedView<ImageView>(R.id.ivPollrod)
    ivPollrod!!.isSelected = true

    // 上报音频播放
    MobclickAgent.onEvent(activity, StatisticsEvents.AUDIO_PLAY)

    playStartTime = System.currentTimeMillis()
    duration = player?.duration
  }

  override fun onPlayEnd() {
    val ivCover = getCachedView<AlbumCoverView>(R.id.ivCover)
    ivCover?.pause()

    val ivPollrod = getCachedView<ImageView>(R.id.ivPollrod)
    ivPollrod!!.isSelected = false
  }

  override fun onPlayPaused() {
    playing = false

    val ivCover = getCachedView<AlbumCoverView>(R.id.ivCover)
    ivCover?.stop()

    val ivPollrod = getCachedView<ImageView>(R.id.ivPollrod)
    ivPollrod!!.isSelected = false
  }

  override fun onPlayerError(e: ExoPlaybackException?) {
    ToastUtil.show(activity, "播放器播放音频资源出错" + ExceptionUtils.getErrorMessage(e), Gravity.CENTER)
    onPlayPaused()

    val ivCover = getCachedView<AlbumCoverView>(R.id.ivCover)
    ivCover?.stop()

    val ivPollrod = getCachedView<ImageView>(R.id.ivPollrod)
    ivPollrod!!.isSelected = false

    // The error is also passed to the hosting activity's log when that activity is a
    // TVMainActivity.
    writeErrorLog(e)
  }

  override fun onPlayIndexChanged(pos: Int) {
    super.onPlayIndexChanged(pos)
    // A negative index reports nothing, as in the base class.
    if (pos < 0) return
    // Wraps the index into the list, e.g. pos 5 with three items gives 2.
    val realPos = pos % resourceModels!!.size
    reportPlay(realPos)
  }

  override fun getTipsText(): String {
    return context!!.resources.getString(R.string.tv_audio_play_tips)
  }

  override fun onStart() {
    super.onStart()
    val ivCover = getCachedView<AlbumCoverView>(R.id.ivCover)
    ivCover?.resume()
  }

  override fun onStop() {
    super.onStop()
    val ivCover = getCachedView<AlbumCoverView>(R.id.ivCover)
    ivCover?.pause()
  }

  override fun onDestroy() {
    super.onDestroy()
    val ivCover = getCachedView<AlbumCoverView>(R.id.ivCover)
    ivCover?.stop()
  }

  /**
   * Position and duration arrive in milliseconds and are shown as whole seconds, e.g. 65400 ms
   * becomes 65 before formatting. showPlayTips then checks whether the next-item tip is due.
   */
  override fun onProgressUpdate(position: Long, duration: Long, preloadStr: String?) {
    getCachedView<DefaultTimeBar>(R.id.exo_progress)!!.setPosition(position)
    getCachedView<DefaultTimeBar>(R.id.exo_progress)!!.setDuration(duration)
    getCachedView<TextView>(R.id.timeUsed)!!.text = TimeUtil.formatSecond(position / 1000)
    getCachedView<TextView>(R.id.timeTotal)!!.text = TimeUtil.formatSecond(duration / 1000)

    showPlayTips(position, duration)
  }

  override fun getMediaType() = MediaType.AUDIO

  override fun getDurationEventKey() = StatisticsEvents.AUDIO_DURATION

  override fun getProgressEventKey() = StatisticsEvents.AUDIO_PROGRESS
  private var playing: Boolean? = null

  /**
   * Clearing here stops the cache from handing out views of a destroyed hierarchy after the view
   * is recreated.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  private var viewCache2: HashMap<Int, View>? = null

  /**
   * Creates the cache on first use and searches the current view only on a miss. Before the
   * fragment has a view it returns null and caches nothing. A null lookup is stored as null, so
   * that id is searched again next time. The cast is unchecked, so asking for the wrong type fails
   * only where the result is used.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : View> getCachedView(id: Int): T? {
    if (viewCache2 == null) {
      viewCache2 = HashMap()
    }
    if (viewCache2!![id] == null) {
      val v = view ?: return null
      val view = v.findViewById<View>(id)
      viewCache2!![id] = view
    }
    return viewCache2!![id] as T?
  }

  override fun clearViewCache() {
    viewCache2?.clear()
  }

}
