/*
 * Hosts one fragment container that switches between the QR panel and the audio or video player
 * fragments in response to EventBus events, and routes TV remote keys to whichever fragment is
 * current. Connection events set up ApiClient, move the QR panel between its code and success
 * views, and record the state in mIsInConnect. Player events either go to a matching player
 * fragment that is already showing or replace the container with a new one that carries the event
 * in its arguments. Back from a player returns to the success panel, while a PageView can handle
 * back itself or fall through to a double-press exit. Log events append text to an on-screen log.
 */
package cn.gallelia.android.view

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.gallelia.android.tv.R
import cn.gallelia.android.tv.constants.PlaybackType
import cn.gallelia.android.tv.core.event.ConnectEvent
import cn.gallelia.android.tv.core.event.LoggerEvent
import cn.gallelia.android.tv.core.event.PlayerEvent
import cn.gallelia.android.tv.core.event.PlayerLoggerEvent
import cn.gallelia.android.tv.core.http.ApiClient
import cn.gallelia.android.tv.core.socket.WebSocketServer
import cn.gallelia.android.tv.core.tracking.ErrorMessages
import cn.gallelia.android.tv.view.fragment.AudioPlayerFragment
import cn.gallelia.android.tv.view.fragment.BaseAudioFragment
import cn.gallelia.android.tv.view.fragment.QrCodeFragment
import cn.gallelia.android.tv.view.fragment.VideoPlayerFragment
import cn.gallelia.android.tv.view.navigation.PageView
import cn.gallelia.android.tv.view.navigation.PlayerViewListener
import cn.gallelia.android.tv.view.replaceFragment
import cn.gallelia.common.R as CommonR
import cn.gallelia.utils.SPUtils
import cn.gallelia.utils.ToastUtil
import com.umeng.analytics.MobclickAgent
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TVMainActivity : AppCompatActivity() {
    /**
     * The socket server is started in onCreate and closed in onDestroy.
     */
    val mSocketServer = WebSocketServer.instance


    /**
     * Starting at zero means the first back press always shows the hint, because the current time
     * minus 0 exceeds 2000.
     */
    private var lastBackPressTime = 0L  //上次按返回键的时间
    /**
     * Written only by onConnect, which sets it true on CONNECTED and false on DISCONNECTED or any
     * other code; read through isInConnect.
     */
    var mIsInConnect = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before the server starts means that events it posts afterwards reach the
        // subscribers below.
        EventBus.getDefault().register(this)
        setContentView(R.layout.tv_act_welcome)
        // Stores a new random UUID under key_uuid each time the activity is created.
        SPUtils.putString(this, "key_uuid", UUID.randomUUID().toString(), false)
        mSocketServer.startServer(3000)
        // Startup shows the QR panel. Backing out of a player shows the success panel
        // instead.
        showQRView(QrCodeFragment.paramViewQr)
        // The log scroll view starts hidden, but the D-pad up and down handlers still scroll it.
        findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
    }


    /**
     * 根据code判断连接或断开连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnect(event: ConnectEvent) {
        if (event.code == ConnectEvent.CONNECTED) {
            // Passes the event's baseUrl, param, token and ua to ApiClient before the UI changes.
            ApiClient.getInstance().init(this, event.baseUrl, event.param, event.token, event.ua)

            // Only the QR fragment reacts; if a player is showing, only the flag changes.
            val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
            if (fragment is QrCodeFragment) {
                fragment.showConnectSuccess()
            }

            mIsInConnect = true
        } else if (event.code == ConnectEvent.DISCONNECTED) {
            val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
            if (fragment is QrCodeFragment) {
                fragment.showQrCode()
            }

            mIsInConnect = false
        } else {
            // Any other code also counts as not connected.
            mIsInConnect = false
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPlay(event: PlayerEvent) {
        // Types other than video and audio are ignored.
        if (event.type == PlaybackType.videoType) {
            showVideoFragment(event)
        } else if (event.type == PlaybackType.audioType) {
            showPlaybackFragment(event)
        }
    }


    private fun showPlaybackFragment(event: PlayerEvent) {
        // If an audio player is already current, it receives the event and keeps playing in the
        // same fragment; otherwise a new fragment gets the event through its arguments.
        val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
        if (fragment is AudioPlayerFragment) {
            fragment.handlePlayerEvent(event)
        } else {
            val playerFragment = Fragment.instantiate(this, AudioPlayerFragment::class.java.name)
            val bundle = Bundle()
            bundle.putParcelable(BaseAudioFragment.getPlayEventKey(), event)
            playerFragment.arguments = bundle

            replaceFragment(CommonR.id.container, playerFragment)
        }
    }

    private fun showVideoFragment(event: PlayerEvent) {
        // Follows the same reuse-or-replace rule as showPlaybackFragment, keyed on
        // VideoPlayerFragment.
        val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
        if (fragment is VideoPlayerFragment) {
            fragment.handlePlayerEvent(event)
        } else {
            val playerFragment = Fragment.instantiate(this, VideoPlayerFragment::class.java.name)
            val bundle = Bundle()
            // The video player reads its event under BaseAudioFragment.getPlayEventKey(), the same
            // key the audio player uses.
            bundle.putParcelable(BaseAudioFragment.getPlayEventKey(), event)
            playerFragment.arguments = bundle

            replaceFragment(CommonR.id.container, playerFragment)
        }
    }

    fun isInConnect(): Boolean {
        return mIsInConnect
    }


    override fun onDestroy() {
        // Unregisters before teardown so that no event handler runs on a destroyed activity; the
        // socket server is closed last.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        mSocketServer.close()
    }

    fun pause() {

        // pause, start and isPlaying act only on a current video or audio player; with any other
        // fragment, such as the QR panel, they do nothing or return false.
        val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
        if (fragment is VideoPlayerFragment) {
            fragment.pause()
        } else if (fragment is AudioPlayerFragment) {
            fragment.pause()
        }
    }

    fun start() {
        val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
        if (fragment is VideoPlayerFragment) {
            fragment.play()
        } else if (fragment is AudioPlayerFragment) {
            fragment.play()
        }
    }

    fun isPlaying(): Boolean {
        val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
        if (fragment is VideoPlayerFragment) {
            return fragment.isPlaying()
        } else if (fragment is AudioPlayerFragment) {
            return fragment.isPlaying()
        }
        return false
    }

    /**
     * 显示二维码界面
     */
    fun showQRView(viewType: String) {
        // Always builds a new QR fragment; viewType, such as paramViewQr or paramViewSuccess, is
        // passed in its arguments under paramViewType.
        val qrFragment: Fragment = Fragment.instantiate(this, QrCodeFragment::class.java.name)
        val bundle = Bundle()
        bundle.putString(QrCodeFragment.paramViewType, viewType)
        qrFragment.arguments = bundle

        replaceFragment(CommonR.id.container, qrFragment)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Up and down scroll the log view by 20 pixels per press and consume the key.
                val scrollView = findViewById<ScrollView>(R.id.scrollView)
                scrollView.scrollBy(0, 20)
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                val scrollView = findViewById<ScrollView>(R.id.scrollView)
                scrollView.scrollBy(0, -20)
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Center toggles playback; with no player showing, isPlaying is false, so start
                // runs and finds nothing to act on.
                if (isPlaying()) {
                    pause()
                } else {
                    start()
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                //方向左右键，忽略掉，不执行系统的按键
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                val fragment = supportFragmentManager.findFragmentById(CommonR.id.container)
                // Back from a player never exits the app; it replaces the player with the QR
                // fragment in its success view.
                if (fragment is PlayerViewListener) {
                    showQRView(QrCodeFragment.paramViewSuccess)
                    return true
                } else if (fragment is PageView) {
                    // Back falls through to the double-press exit only when canGoBack returns
                    // false.
                    if (fragment.canGoBack()) {
                        fragment.goBack()
                    } else {
                        handleBackPress()
                    }
                    return true
                } else {
                    // Any other fragment leaves back to the default activity handling.
                    return super.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 处理返回键，2秒内按两次，退出应用
     */
    private fun handleBackPress(): Boolean {
        val currentTime = System.currentTimeMillis()
        // For example, presses at 10000 and 11500 ms are 1500 apart, which is not over 2000, so
        // the second press exits; presses 2500 apart show the hint again and reset the timestamp.
        return if (currentTime - lastBackPressTime > 2000) {
            ToastUtil.showShortToast(this, "再按一次退出")
            lastBackPressTime = currentTime
            true
        } else {
            finish()
            // After finish, System.exit(0) ends the whole process, not just this activity.
            System.exit(0)
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // The analytics agent is told about resume here and about pause in onPause, mirroring the
        // activity lifecycle.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogEvent(event: PlayerLoggerEvent) {
        // Turns the player's throwable into text with ErrorMessages so it joins the same on-screen
        // log as plain LoggerEvent messages.
        writeLog(ErrorMessages.getErrorMessage(event.throwable))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogEvent(event: LoggerEvent) {
        writeLog(event.msg)
    }


    fun writeLog(log: String) {
        // Each message is appended to tvLog as its own line.
        findViewById<TextView>(R.id.tvLog).append(log + "\n")
    }
}
