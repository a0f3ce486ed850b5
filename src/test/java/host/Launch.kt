/*
 * Runs the Host test class through JUnit from a plain main, so Robolectric's runner sets up the
 * Android environment. The process exit code then reports the result. Inside the single test, a
 * daemon thread moves standard-input lines into a queue. The main thread polls that queue each
 * step, dispatches key presses, advances the main looper, prints new toasts and renders the decor
 * view. When the reader thread queues END, the loop stops and the activity is torn down.
 */
package host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.gallelia.android.widget.toast.R
import cn.gallelia.android.view.TVMainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/**
 * The host that starts the app as Android would (BaseTVApplication from the manifest, then
 * TVMainActivity) under Robolectric, and keeps it running until standard input ends. Lines on
 * standard input (center, back, up, down, left, right) become D-pad key presses; the screen is
 * written to screen.png each time it changes, and each toast's text is printed when it is shown.
 */
object Launch {
    @JvmStatic
    fun main(args: Array<String>) {
        // JUnitCore honours the RunWith annotation, so Robolectric runs Host; the exit code is 0
        // only when no test failed.
        val result = JUnitCore().run(Host::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * Native graphics makes view.draw produce real pixels, and the qualifiers give a 960 by 540 dp
 * landscape television configuration.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class Host {
    private val keys = mapOf(
        "center" to KeyEvent.KEYCODE_DPAD_CENTER, "back" to KeyEvent.KEYCODE_BACK,
        "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
        "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT)

    @Test
    fun run() {
        val lines = LinkedBlockingQueue<String>()
        // A daemon thread, so a read still blocked on standard input cannot keep the JVM alive
        // after the test ends.
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine { lines.put(it.trim()) }
            lines.put(END)
        }
        val screen = File("screen.png")
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        // Index of the first toast in shownToasts not yet printed; the list only grows, so each
        // toast prints once.
        var printed = 0
        val controller = Robolectric.buildActivity(TVMainActivity::class.java).setup()
        val activity = controller.get()
        println("started; screen in ${screen.absolutePath}")
        var last: Bitmap? = null
        while (true) {
            // poll does not block, so the loop keeps stepping and redrawing with no input; null
            // means no key this step.
            val line = lines.poll()
            if (line == END) break
            val code = keys[line]
            if (code != null) {
                // A down followed by an up makes one full key press.
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            } else if (line != null) {
                println("unknown key: $line")
            }
            Thread.sleep(STEP_MS)
            // The real sleep gives background threads time, then the looper clock moves 100 ms; a
            // task posted with a 250 ms delay runs on the third step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            while (printed < toasts.size) println("toast: ${text(toasts[printed++])}")
            val bitmap = draw(activity.window.decorView)
            // The first frame is always written; after that, only a frame whose pixels differ from
            // the last one is written.
            if (last == null || !bitmap.sameAs(last)) {
                FileOutputStream(screen).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screen written at ${SystemClock.uptimeMillis()} ms")
                last = bitmap
            }
        }
        controller.pause().stop().destroy()
    }

    /** Toaster's own view shows its text in `tv`; a plain toast keeps it in its shadow. */
    private fun text(toast: Toast): CharSequence? =
        toast.view?.findViewById<TextView>(R.id.tv)?.text ?: ReflectionHelpers.getField<String>(Shadow.extract(toast), "text")

    /**
     * Lays the view out at the exact display size and draws it into a new bitmap each call, so
     * last keeps the previous frame.
     */
    private fun draw(view: View): Bitmap {
        val width = view.resources.displayMetrics.widthPixels
        val height = view.resources.displayMetrics.heightPixels
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private companion object {
        const val END = "\u0000end"
        const val STEP_MS = 100L
    }
}
