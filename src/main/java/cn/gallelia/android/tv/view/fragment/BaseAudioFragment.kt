/*
 * Holds an AudioView2 player and the track list taken from a PlayerEvent, passes fragment
 * lifecycle steps on to the player, and answers its PlayerCallback and ProgressListener calls.
 * onViewCreated reads the event from the arguments, maps it to ResourceModel items and builds a
 * player with the CYCLE plan over a layered data source. Subclasses draw the screen, supply the
 * tip text, player type and event names, and set startTime and duration when a track starts. Those
 * two values drive the MobclickAgent reports sent when the position changes, a new event arrives
 * or the fragment is destroyed. onDestroy also releases the player and sends a player-closed
 * message through WebSocketServer.
 */
package cn.gallelia.android.tv.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import cn.gallelia.android.tv.BaseTVApplication
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.core.event.PlayerEvent
import cn.gallelia.android.tv.core.socket.WebSocketServer
import cn.gallelia.android.tv.core.player.GalleliaDataSourceFactory
import cn.gallelia.android.tv.core.tracking.ErrorMessages
import cn.gallelia.android.tv.parser.MessageParser
import cn.gallelia.android.tv.parser.ResourceMapper
import cn.gallelia.android.tv.parser.Toaster
import cn.gallelia.android.tv.view.navigation.PlayerViewListener
import cn.gallelia.android.tv.view.widget.TVVideoView
import cn.gallelia.android.view.TVMainActivity
import cn.gallelia.http.http.HttpManager
import cn.gallelia.player.DataSourceConfig
import cn.gallelia.player.audio.AudioView2
import cn.gallelia.player.audio.PlayPlan
import cn.gallelia.player.audio.ResourceModel
import cn.gallelia.player.control.PlayerCallback
import cn.gallelia.player.control.ProgressListener
import cn.gallelia.player.media.MediaSourceFactory
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.umeng.analytics.MobclickAgent

abstract class BaseAudioFragment : Fragment(), PlayerViewListener, PlayerCallback, ProgressListener {

    /**
     * Only this class assigns the player and the track list; subclasses can only read them.
     */
    protected var audioView: AudioView2? = null
        private set
    protected var resourceModels: List<ResourceModel>? = null
        private set
    /**
     * Subclasses set both when playback starts; while either is null, reportPlayback does nothing.
     */
    protected var duration: Long? = null
    protected var startTime: Long? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a PlayerEvent holding at least one track, no player is built and audioView stays
        // null, so the later null-safe calls on it do nothing.
        if (!loadResources(arguments?.getParcelable(PLAY_EVENT_KEY))) return
        initAudioView()
    }

    /**
     * Returns false for a null event or an empty mapped list, and in that case leaves
     * resourceModels as it was.
     */
    private fun loadResources(event: PlayerEvent?): Boolean {
        if (event == null) return false
        val resources = ResourceMapper.toResourceModels(event.resourceModels)
        if (resources.isEmpty()) return false
        resourceModels = resources
        return true
    }

    private fun initAudioView() {
        if (resourceModels == null) return
        audioView = AudioView2(activity, HttpManager.getMediaOkHttpClient(false))
        audioView?.onCreate(*resourceModels!!.toTypedArray())
        audioView?.setPlayPlan(PlayPlan.CYCLE)
        // The OkHttp source is wrapped by GalleliaDataSourceFactory, and then by
        // DefaultDataSourceFactory, which also serves local URIs.
        audioView?.addSources(DataSourceConfig(C.TYPE_HLS, null,
                DefaultDataSourceFactory(BaseTVApplication.sAppContext, MediaSourceFactory.BANDWIDTH_METER,
                        GalleliaDataSourceFactory(
                                OkHttpDataSourceFactory(HttpManager.getMediaOkHttpClient(false),
                                        MediaSourceFactory.getUserAgent(BaseTVApplication.sAppContext)), audioView))))
        // This fragment receives the player's state and time callbacks, which subclasses override.
        audioView?.setPlayStateListener(this)
        audioView?.setUpdatePlayTimeListener(this)
    }

    open fun play() {
        // Loading is shown before playback is requested, and onPlayStarted, onPlaybackEnded or
        // onPlayerError hides it.
        showLoading()
        audioView?.setPlayWhenReady(true)
    }

    open fun pause() {
        audioView?.pausePlayer()
    }

    /**
     * Compares with true so that a missing player counts as not playing.
     */
    open fun isPlaying(): Boolean = audioView?.isPlaying == true

    override fun onPlayStarted(index: Int, model: ResourceModel?) {
        hideLoading()
    }

    override fun onPlaybackEnded() {
        hideLoading()
    }

    open fun handlePlayerEvent(event: PlayerEvent) {
        // The time spent on the previous list is reported before the list is replaced; if the new
        // event has no tracks, the old list and player are kept.
        reportPlayback()
        if (!loadResources(event)) return
        audioView?.startPlayer(*resourceModels!!.toTypedArray())
    }

    override fun onPlayerError(e: ExoPlaybackException?) {
        hideLoading()
    }

    override fun onPositionChanged(position: Int) {
        if (position < 0) return
        val resources = resourceModels ?: return
        if (resources.isEmpty()) return
        reportPlayStats(position)
    }

    override fun onPaused() {

    }

    override fun onProgress(positionMs: Long, durationMs: Long, label: String?) {

    }

    override fun onDiscontinuity(position: Int) {
    }


    override fun onStart() {
        super.onStart()
        audioView?.onStart(requireView().findViewById<TVVideoView>(R.id.playerView))
    }

    override fun onResume() {
        super.onResume()
        // Each resume shows loading again until the player calls back.
        showLoading()
        audioView?.shouldAutoPlay = true
        audioView?.onResume(requireView().findViewById<TVVideoView>(R.id.playerView))
    }

    override fun onPause() {
        super.onPause()
        audioView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        audioView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session is reported before the player is released, and the closed message carries
        // the subclass's playerType.
        reportPlayback()
        audioView?.onDestroy()
        audioView?.releasePlayer()
        WebSocketServer.instance.send(MessageParser.buildPlayerClosedMessage(playerType))
    }

    // Three seconds before the current track ends, shows a tip naming the next one.
    protected fun showNextTrackTip(positionMs: Long, durationMs: Long) {
        val positionS = positionMs / 1000
        val durationS = durationMs / 1000
        // Whole seconds are compared: a 240900 ms track at 237500 ms gives 240 - 237 = 3, so the
        // tip is shown.
        if (durationS - positionS != 3L) return
        val resources = resourceModels!!
        if (resources.isEmpty()) return
        // The next index wraps around: player position 4 with 5 tracks gives 0.
        val nextIndex = (audioView!!.playerPosition!! + 1) % resources.size
        var tipFormat = tipText
        val nextTrackName = resources[nextIndex].resourceName
        if (!TextUtils.isEmpty(nextTrackName)) {
            // If the next track has no name, only tipText is shown.
            tipFormat = "$tipFormat:$nextTrackName"
        }
        Toaster.showLong(activity, tipFormat, Gravity.TOP)
    }

    abstract fun showLoading()

    abstract fun hideLoading()

    abstract val tipText: String

    abstract val playerType: Int

    abstract val durationEventName: String

    abstract val progressEventName: String

    private fun reportPlayStats(index: Int) {
        if (duration == null || duration!! <= 0) return
        val map = HashMap<String, String?>()
        map["type"] = "noencrypt"
        // The index wraps by the list size, so index 7 with 5 tracks names track 2.
        map["name"] = resourceModels!![index % resourceModels!!.size].resourceName
        // The value is the track duration in whole seconds, so 245000 ms is sent as 245.
        MobclickAgent.onEventValue(activity, durationEventName, map, (duration!! / 1000).toInt())
        MobclickAgent.onEvent(activity, progressEventName, "1")
    }

    // Reports the listened time in seconds and the listened share of the track.
    private fun reportPlayback() {
        if (startTime == null || duration == null) return
        val timeNow = System.currentTimeMillis()
        val diffTime = timeNow - startTime!!
        // The next report counts from now, so no time is reported twice.
        startTime = timeNow
        // Example: 60000 ms listened of a 240000 ms track gives a progress of 25, sent as "0.25",
        // with the duration event sent as "60".
        val progress = diffTime / duration!!.toFloat() * 100f
        MobclickAgent.onEvent(activity, durationEventName, (diffTime / 1000).toInt().toString())
        MobclickAgent.onEvent(activity, progressEventName, (progress.toInt() / 100f).toString())
    }

    fun logError(error: Throwable?) {
        // Errors are written only when the host is a TVMainActivity; with any other host the call
        // does nothing.
        if (activity is TVMainActivity) {
            val errorMessage = ErrorMessages.getErrorMessage(error)
            (activity as TVMainActivity).writeLog(errorMessage)
        }
    }

    companion object {
        private const val PLAY_EVENT_KEY = "playEvent"
        /**
         * onViewCreated reads the PlayerEvent from the arguments under this key.
         */
        fun getPlayEventKey(): String {
            return PLAY_EVENT_KEY
        }
    }
}
