/*
 * Tests common-library widgets and helpers under Robolectric. NATIVE graphics mode makes drawing
 * produce real pixels, which the GuideView test reads back. It covers the guide overlay's cut-out
 * and outside-touch dismissal, MyCountDownTimer's text formatting and finish callback, AppManager
 * finishing the activities it holds, and VpSwipeRefreshLayout not intercepting horizontal drags.
 */
package cn.gallelia.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import cn.gallelia.common.app.AppManager
import cn.gallelia.common.view.VpSwipeRefreshLayout
import cn.gallelia.common.view.countdewntimer.MyCountDownTimer
import cn.gallelia.common.view.guideview.BaseGuideItem
import cn.gallelia.common.view.guideview.GuideManager
import cn.gallelia.common.view.guideview.GuideView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonLibraryTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** A rectangular hole at (100,100)-(200,200) with this view beside it. */
    private fun guideItem(addView: View) = object : BaseGuideItem.Builder<BaseGuideItem>() {
        // An anonymous subclass, since the builder's build() must return a concrete item. The
        // result is cast back to BaseGuideItem after the chained setters.
        override fun build(): BaseGuideItem = object : BaseGuideItem(this) {}
    }.buildAddView(addView).buildrelyRectF(RectF(100f, 100f, 200f, 200f))
        .buildViewShape(BaseGuideItem.ViewShape.TYPE_RECTANGLE).build() as BaseGuideItem

    @Test
    fun guideViewCutsItsHoleOutOfTheShade() {
        // Black at alpha 200, so the hole (alpha 0) and the shade are easy to tell apart.
        val shade = Color.argb(200, 0, 0, 0)
        val item = guideItem(View(context))
        val guide = GuideView.Builder().setBackgroundColor(shade).build(context)
        guide.show(item)

        // The bitmap matches the measured and laid-out size. (150,150) is inside the 100–200 hole,
        // while (50,50) and (250,400) are outside it.
        val bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)
        guide.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        guide.layout(0, 0, 320, 470)
        guide.draw(Canvas(bitmap))

        assertEquals(0, Color.alpha(bitmap.getPixel(150, 150)))
        assertEquals(shade, bitmap.getPixel(50, 50))
        assertEquals(shade, bitmap.getPixel(250, 400))
    }

    @Test
    fun guideViewDismissedByATouchOutsideLeavesTheScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = guideItem(TextView(activity).apply { text = "tip" })
        val guide = GuideView.Builder().setDismissWhenTouchOuside(true).build(activity)
        GuideManager(activity, guide).show(item)
        // Lets the posted show() run so the guide is attached to the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertNotNull(guide.parent)

        val now = SystemClock.uptimeMillis()
        // (5,5) is outside the 100–200 rectangle, so this counts as a touch outside.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertNull(guide.parent)
        // After dismissal the guide is detached and has no children left.
        assertEquals(0, guide.childCount)
    }

    @Test
    fun countDownTimerFillsItsTextViews() {
        val views = List(4) { TextView(context) }
        var ended = false
        // The trailing lambda is the finish callback, and it flips ended.
        val timer = MyCountDownTimer(1000, 1000, views[0], views[1], views[2], views[3]) { ended = true }
        // 90061 s: one day, one hour, one minute, one second.
        timer.onTick(90061500)
        assertEquals(listOf("01", "01", "01", "01"), views.map { it.text.toString() })

        val hours = TextView(context)
        // With null as the last view, days aren't split off, so the first view shows 24 + 1 = 25
        // hours.
        MyCountDownTimer(1000, 1000, hours, views[2], views[3], null).onTick(90061500)
        assertEquals("25", hours.text.toString())

        // onFinish writes "00" and calls the callback.
        timer.onFinish()
        assertEquals("00", views[3].text.toString())
        assertTrue(ended)
    }

    /**
     * A separate activity class, so killActivity can target it by class without touching the plain
     * Activity.
     */
    class Other : Activity()

    @Test
    fun appManagerFinishesTheActivitiesItHolds() {
        /**
         * currentActivity is null until addActivity has been called.
         */
        val manager = AppManager.getInstance(context)
        assertNull(manager.currentActivity)
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        val other = Robolectric.buildActivity(Other::class.java).setup().get()
        manager.addActivity(first)
        manager.addActivity(other)

        /**
         * Only instances of Other are finished. first stays held and live.
         */
        manager.killActivity(Other::class.java)
        assertTrue(other.isFinishing)
        assertFalse(first.isFinishing)
        assertTrue(manager.activityInstanceIsLive(Activity::class.java))

        /**
         * clear() finishes every activity still held, after which none count as live.
         */
        manager.clear()
        assertTrue(first.isFinishing)
        assertFalse(manager.activityInstanceIsLive(Activity::class.java))
    }

    @Test
    fun swipeRefreshLayoutLeavesHorizontalDragsToItsChild() {
        val layout = VpSwipeRefreshLayout(context)
        layout.addView(View(context))
        val now = SystemClock.uptimeMillis()
        // Every event shares one timestamp, so only position and action differ.
        fun event(action: Int, x: Float, y: Float) = MotionEvent.obtain(now, now, action, x, y, 0)
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10f, 10f))
        // From (10,10), this move goes dx 190 and dy 2, a horizontal drag that is left to the
        // child.
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200f, 12f)))
        // A second move with a larger vertical offset (dy 290 from the down) is also expected to
        // return false.
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 200f, 300f)))
    }
}
