package cn.gallelia.android.view

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import cn.gallelia.android.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TVMainActivityTest {
    @Test
    fun startShowsQrPanel() {
        val controller = Robolectric.buildActivity(TVMainActivity::class.java).setup()
        val activity = controller.get()
        val deadline = System.currentTimeMillis() + 10000
        var drawable: Any? = null
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            drawable = activity.findViewById<ImageView>(R.id.ivQr).drawable
            if (drawable != null) break
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llQrContainer).visibility)
        assertTrue(drawable is BitmapDrawable)
        controller.pause().stop().destroy()
    }
}
