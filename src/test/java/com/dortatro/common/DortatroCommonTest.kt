/*
 * Tests the dortatro common utilities with TestApplication as the app and native graphics for real
 * pixels. It checks ThreadUtils' main-thread dispatch, AppManager finishing the activities it
 * holds, BitmapUtil's transforms, encoding and compression, and the layout managers' scroll
 * switch.
 */
package com.dortatro.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.dortatro.common.app.AppManager
import com.dortatro.common.app.BaseApplication
import com.dortatro.common.utils.ThreadUtils
import com.dortatro.common.utils.imgloader.BitmapUtil
import com.dortatro.common.utils.recyclerview.GridLayoutManagerWithoutScroll
import com.dortatro.common.utils.recyclerview.LinearLayoutManagerWithoutScroll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.concurrent.thread

class TestApplication : BaseApplication() {
    override fun getappColor() = android.R.color.black
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = TestApplication::class)
class DortatroCommonTest {
    private val app get() = RuntimeEnvironment.getApplication() as TestApplication

    @Test
    fun threadUtilsRunsOnTheMainThread() {
        var ranOn: Thread? = null
        // Called on the main thread, the block runs immediately.
        ThreadUtils.runOnUiThread(app) { ranOn = Thread.currentThread() }
        assertEquals(Looper.getMainLooper().thread, ranOn)

        ranOn = null
        // From a background thread the block is posted, so it hasn't run after join(). It runs
        // only once the main looper idles.
        thread { ThreadUtils.runOnUiThread(app) { ranOn = Thread.currentThread() } }.join()
        assertEquals(null, ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, ranOn)
    }

    class Other : Activity()

    @Test
    fun appManagerFinishesTheActivitiesItHolds() {
        val manager = AppManager.getInstance(app)
        assertNull(manager.currentActivity)
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val other = Robolectric.buildActivity(Other::class.java).setup().get()
        manager.addActivity(first)
        manager.addActivity(other)

        manager.killActivity(Other::class.java)
        assertTrue(other.isFinishing)
        assertFalse(first.isFinishing)

        manager.clear()
        assertTrue(first.isFinishing)
        assertFalse(manager.activityInstanceIsLive(Activity::class.java))
    }

    @Test
    fun bitmapUtilTransforms() {
        val source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            setPixel(0, 0, Color.RED)
        }
        // A 90° rotation swaps the 40×20 size to 20×40.
        val rotated = BitmapUtil.rotate(source, 90)
        assertEquals(20, rotated.width)
        assertEquals(40, rotated.height)
        // The red pixel at (0,0) moves to (39,0) on a horizontal flip and to (0,19) on a vertical
        // one.
        assertEquals(Color.RED, BitmapUtil.reverseByHorizontal(source).getPixel(39, 0))
        assertEquals(Color.RED, BitmapUtil.reverseByVertical(source).getPixel(0, 19))
        val zoomed = BitmapUtil.zoom(source, 80, 10)
        assertEquals(80, zoomed.width)
        assertEquals(10, zoomed.height)
        // (5,5) lies in the pure blue area, away from the red corner pixel.
        val grey = BitmapUtil.convertGreyImg(source).getPixel(5, 5)
        // Blue weighs 0.11: 255 gives 28 in each channel, within RGB_565's rounding.
        listOf(Color.red(grey), Color.green(grey), Color.blue(grey)).forEach { assertEquals(28f, it.toFloat(), 8f) }
        // Round-trips through Base64 and should keep the 40-pixel width.
        val decoded = BitmapUtil.base64ToBitmap(BitmapUtil.bitmapToBase64(source))
        assertEquals(40, decoded.width)
        // Through JPEG, so nearly blue.
        assertTrue(Color.blue(decoded.getPixel(10, 10)) > 240 && Color.red(decoded.getPixel(10, 10)) < 16)

        // Noise stays above 1 KB even at quality 0, where compression stops.
        val random = java.util.Random(1)
        // A fixed seed makes the noise repeatable. OR-ing in 0xff shl 24 makes every pixel opaque.
        val noise = Bitmap.createBitmap(IntArray(600 * 600) { random.nextInt() or (0xff shl 24) }, 600, 600, Bitmap.Config.ARGB_8888)
        // compressImage is expected to return a bitmap of the same 600-pixel width, even for noise
        // that stays above 1 KB at any quality.
        assertEquals(600, BitmapUtil.compressImage(noise, 1).width)

        // The 3x3 filter spreads one dot evenly: opposite corners get the same share.
        val dot = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLACK)
            setPixel(2, 2, Color.WHITE)
        }
        // The single white pixel at (2,2) should spread to its neighbours, so the corner (1,1)
        // gains green.
        val toned = BitmapUtil.adjustTone(dot, 16)
        assertTrue(Color.green(toned.getPixel(1, 1)) > 0)
        // (1,1) and (3,3) sit symmetrically around the dot, so they get identical values.
        assertEquals(toned.getPixel(1, 1), toned.getPixel(3, 3))
    }

    @Test
    fun layoutManagersScrollOnlyWhenEnabled() {
        val linear = LinearLayoutManagerWithoutScroll(app)
        assertTrue(linear.canScrollVertically())
        // setScrollEnabled returns the manager, so the check chains onto it.
        assertFalse(linear.setScrollEnabled(false).canScrollVertically())

        val grid = GridLayoutManagerWithoutScroll(app, 2)
        assertTrue(grid.canScrollVertically())
        // The grid version is called on its own line, and its effect is read back through the same
        // instance.
        grid.setScrollEnabled(false)
        assertFalse(grid.canScrollVertically())
    }
}
