/*
 * Computes the time left from construction until a target date and can show it as a ticking day,
 * hour, minute and second display. A self-reposting runnable redraws the display each second until
 * release removes it.
 */
package cn.gallelia.utils

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import java.util.Calendar

class Countdown {
    fun getView(): View? = rootView

    /**
     * Captured once at construction, so every difference is measured from creation time, not from
     * the current clock.
     */
    private val calendarOfToday: Calendar = Calendar.getInstance()
    private val calendarOfTarget: Calendar = Calendar.getInstance()
    private val timeMillisOfDay = 24 * 60 * 60 * 1000
    private val timeMillisOfHour = 60 * 60 * 1000
    private val timeMillisOfMinute = 60 * 1000
    private val layoutId: Int = R.layout.widget_countdown
    private val handler = Handler()
    private var rootView: View? = null

    constructor() {
        calendarOfToday.timeInMillis = System.currentTimeMillis()

    }

    constructor(context: Context): this(){
        rootView = LayoutInflater.from(context).inflate(layoutId, null)
    }

    /**
     * The month is Calendar's zero-based value, so 0 is January; the time becomes midnight, while
     * milliseconds keep their value from Calendar.getInstance().
     */
    fun targetDate(year: Int, month: Int, day: Int): Countdown {
        calendarOfTarget.set(year, month, day, 0, 0, 0)
        return this
    }

    fun targetDate(year: Int,
                   month: Int,
                   day: Int,
                   hourOfDay: Int,
                   minute: Int,
                   second: Int): Countdown {
        calendarOfTarget.set(year, month, day, hourOfDay, minute, second)
        return this
    }

    fun getDiffInMillis(): Long = calendarOfTarget.timeInMillis - calendarOfToday.timeInMillis

    fun getRemains(): List<Int> {
        val diffBetween = getDiffInMillis()
        return getRemains(diffBetween)
    }

    /**
     * Example: 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second; zero or negative
     * input gives all zeros, and any remainder under a second is dropped.
     */
    fun getRemains(diffBetween: Long): List<Int> {
        var remains: Long
        var day = 0
        var hour = 0
        var minute = 0
        var second = 0

        if (diffBetween > 0) {
            day = (diffBetween / timeMillisOfDay).toInt()
            remains = diffBetween % timeMillisOfDay
            if (remains > 0) {
                hour = (remains / timeMillisOfHour).toInt()
                remains %= timeMillisOfHour
                if (remains > 0) {
                    minute = (remains / timeMillisOfMinute).toInt()
                    remains %= timeMillisOfMinute
                    if (remains > 0) {
                        second = (remains / 1000).toInt()
                    }
                }
            }
        }

        return listOf(day, hour, minute, second)
    }

    private fun wrapNumber(number: Int): String {
        // Pads single digits, so 5 becomes "05", while 123 stays as it is.
        return if (number < 10) "0$number" else "$number"
    }

    fun bindCountDownView() {

        // The difference is read once and then lowered by 1000 on each tick, not recomputed from
        // the clock.
        var diff = getDiffInMillis()

        val day = rootView?.findViewById<TextView>(R.id.day)
        val hour = rootView?.findViewById<TextView>(R.id.hour)
        val minute = rootView?.findViewById<TextView>(R.id.minute)
        val second = rootView?.findViewById<TextView>(R.id.second)

        countDownRunnable = Runnable {
            val remains = getRemains(diff)
            day?.text = wrapNumber(remains[0])
            hour?.text = wrapNumber(remains[1])
            minute?.text = wrapNumber(remains[2])
            second?.text = wrapNumber(remains[3])
            // The runnable reposts itself before decrementing, so it keeps running after zero and
            // shows 00 values.
            handler.postDelayed(countDownRunnable, 1000)
            diff -= 1000
        }

        handler.post(countDownRunnable)
    }

    private var countDownRunnable: Runnable? = null

    /**
     * Removing the pending tick stops the reposting chain before the inflated view is dropped.
     */
    fun release() {
        countDownRunnable?.let {
            handler.removeCallbacks(it)
        }
        rootView = null
    }
}
