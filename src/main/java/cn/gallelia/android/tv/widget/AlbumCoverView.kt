/*
 * An image view that spins itself at constant speed, one full turn every ten seconds, with start,
 * pause, resume and stop controls. Pausing is used only where the platform supports it; elsewhere
 * it cancels and restarts.
 */
package cn.gallelia.android.tv.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView

class AlbumCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Created lazily, but the init block touches it, so it is built during construction; it
     * animates the view's rotation property from 0 to 360 degrees over 10000 ms.
     */
    private val mRotateAnimator by lazy {
        ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).setDuration(10000)
    }

    init {
        mRotateAnimator.interpolator = LinearInterpolator()
        mRotateAnimator.repeatCount = ValueAnimator.INFINITE
    }

    fun startRotation() {
        if (isAnimationSupported()) {
            //针对可暂停的系统进行暂停和继续
            if (mRotateAnimator.isPaused) {
                mRotateAnimator.resume()
            } else {
                // Cancels any running rotation so that start begins again from 0 degrees.
                mRotateAnimator.cancel()
                mRotateAnimator.start()
            }
        } else {
            mRotateAnimator.cancel()
            mRotateAnimator.start()
        }
    }

    fun resumeRotation() {
        if (isAnimationSupported()) {
            mRotateAnimator.resume()
        }
    }

    fun pauseRotation() {
        if (isAnimationSupported()) {
            mRotateAnimator.pause()
        }
    }

    fun stopRotation() {
        if (isAnimationSupported()) {
            mRotateAnimator.pause()
        }
        mRotateAnimator.cancel()
    }

    /**
     * Animator pause and resume exist from KITKAT (API 19), so older systems can only cancel and
     * restart.
     */
    fun isAnimationSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }
}
