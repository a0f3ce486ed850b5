/*
 * Audio player screen built on BaseAudioFragment. It shows the current track's cover, title and
 * background image, rotates the album cover and selects the pollrod image while playing, and fills
 * a time bar with elapsed and total time. The base class fills the track list in its own
 * onViewCreated before this one shows track 0. Player callbacks land in the overrides here, and
 * all but onProgress call super first so the base can hide loading and report stats. onPlayStarted
 * records startTime and duration, which the base reads for its listening reports.
 */
package cn.gallelia.android.tv.view.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.constants.PlaybackType
import cn.gallelia.android.tv.core.tracking.ErrorMessages
import cn.gallelia.android.tv.core.tracking.TrackingKeys
import cn.gallelia.android.tv.parser.Toaster
import cn.gallelia.android.tv.widget.AlbumCoverView
import cn.gallelia.image.ImageLoader
import cn.gallelia.player.audio.ResourceModel
import cn.gallelia.utils.PhoneUtils
import cn.gallelia.utils.TimeUtil
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.umeng.analytics.MobclickAgent

class AudioPlayerFragment : BaseAudioFragment() {
    private var playing: Boolean? = null

    override fun showLoading() {
        requireView().findViewById<View>(R.id.llProgress).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<View>(R.id.llProgress).visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_audioplayer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posted so it runs after layout, when flCover has a measured height; the pollrod's left
        // padding becomes that height, with small_space above and below.
        requireView().findViewById<FrameLayout>(R.id.flCover).post {
            val spaceSize = activity!!.resources.getDimension(R.dimen.small_space).toInt()
            requireView().findViewById<ImageView>(R.id.ivPollrod).setPadding(requireView().findViewById<FrameLayout>(R.id.flCover).height, spaceSize, 0, spaceSize)
        }

        // super.onViewCreated has already filled resourceModels from the arguments, so track 0 can
        // be read here.
        showResource(0)
    }

    /**
     * Fills the cover, title and background for the track at index; callers pass an index that is
     * already inside the list.
     */
    private fun showResource(index: Int) {
        val model = resourceModels!![index]
        val coverSize = activity!!.resources.getDimension(R.dimen.music_cover).toInt()
        ImageLoader.load(activity, requireView().findViewById(R.id.ivCover), model.resourceImage,
                coverSize, coverSize, coverSize / 2, 0,
                R.mipmap.ic_place_holder)
        requireView().findViewById<TextView>(R.id.tvTitle).text = model.resourceName
        // The background is requested at the larger of the window width and height.
        ImageLoader.load(this, requireView().findViewById(R.id.ivBgCover), model.resourceImage,
                Math.max(PhoneUtils.getWindowWidth(activity), PhoneUtils.getWindowHight(activity)), 0,
                R.mipmap.bg_placeholder)
    }


    override fun onPlayStarted(index: Int, model: ResourceModel?) {
        super.onPlayStarted(index, model)
        requireView().findViewById<FrameLayout>(R.id.flVideoCover).visibility = View.VISIBLE
        playing = true
        view?.findViewById<AlbumCoverView>(R.id.ivCover)?.startRotation()
        requireView().findViewById<ImageView>(R.id.ivPollrod).isSelected = true

        MobclickAgent.onEvent(activity, TrackingKeys.audioPlayEvent)
        // startTime and duration feed the base's reportPlayback and reportPlayStats; while
        // duration is null, both reports are skipped.
        startTime = System.currentTimeMillis()
        duration = audioView?.duration
    }

    override fun onPaused() {
        super.onPaused()
        view?.findViewById<AlbumCoverView>(R.id.ivCover)?.pauseRotation()
        requireView().findViewById<ImageView>(R.id.ivPollrod).isSelected = false

    }

    override fun onPlaybackEnded() {
        super.onPlaybackEnded()
        playing = false
        view?.findViewById<AlbumCoverView>(R.id.ivCover)?.stopRotation()
        requireView().findViewById<ImageView>(R.id.ivPollrod).isSelected = false
    }

    override fun onPlayerError(e: ExoPlaybackException?) {
        super.onPlayerError(e)
        // Shows a centred long toast with the text from ErrorMessages, then resets the playback UI
        // and writes the error to the activity log.
        Toaster.showLong(activity, "播放器播放出错：${ErrorMessages.getPlaybackErrorMessage(e)}", Gravity.CENTER)
        onPlaybackEnded()
        view?.findViewById<AlbumCoverView>(R.id.ivCover)?.stopRotation()
        requireView().findViewById<ImageView>(R.id.ivPollrod).isSelected = false
        logError(e)
    }

    override fun onPositionChanged(position: Int) {
        super.onPositionChanged(position)
        // A negative position changes nothing, as in the base class.
        if (position < 0) return
        // The modulo keeps the index in range: position 7 with 5 tracks shows track 2.
        showResource(position % resourceModels!!.size)
    }

    override fun onStart() {
        super.onStart()
        // Cover rotation follows the fragment's visibility: it resumes in onStart, pauses in
        // onStop and stops in onDestroy.
        view?.findViewById<AlbumCoverView>(R.id.ivCover)?.resumeRotation()
    }

    override fun onStop() {
        super.onStop()
        view?.findViewById<AlbumCoverView>(R.id.ivCover)?.pauseRotation()
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<AlbumCoverView>(R.id.ivCover)?.stopRotation()
    }

    override fun onProgress(positionMs: Long, durationMs: Long, label: String?) {
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setPosition(positionMs)
        requireView().findViewById<DefaultTimeBar>(R.id.exo_progress).setDuration(durationMs)
        // Times arrive in milliseconds and are cut to whole seconds, so 125900 ms is passed on as
        // 125.
        requireView().findViewById<TextView>(R.id.timeUsed).text = TimeUtil.formatSecond(positionMs / 1000)
        requireView().findViewById<TextView>(R.id.timeTotal).text = TimeUtil.formatSecond(durationMs / 1000)
        // Runs on every progress update, so the base can show the next-track tip three seconds
        // before the end.
        showNextTrackTip(positionMs, durationMs)
    }

    override val tipText: String
        get() = context!!.resources.getString(R.string.tv_audio_play_tips)

    /**
     * The base sends this type in the player-closed message from onDestroy.
     */
    override val playerType: Int
        get() = PlaybackType.audioType

    /**
     * Event names used by the base class for its duration and percent reports.
     */
    override val durationEventName: String
        get() = TrackingKeys.audioPlayDurationEvent

    override val progressEventName: String
        get() = TrackingKeys.audioPlayPercentEvent
}
