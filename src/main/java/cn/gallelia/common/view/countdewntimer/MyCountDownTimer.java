/*
 * Counts down with Android's CountDownTimer and writes the remaining time as two-digit day, hour,
 * minute and second texts into whichever TextViews were given. Each onTick splits the remaining
 * whole seconds into fields and skips views that are null. onFinish writes "00" to the seconds
 * view, then calls the optional EndEvent. The caller starts the countdown with start().
 */
package cn.gallelia.common.view.countdewntimer;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 不需要天，就传null
 */
public class MyCountDownTimer extends CountDownTimer {

    private TextView tvHour;
    private TextView tvDay;

    private TextView tvMinute;

    private TextView tvSeconds;

    private EndEvent mEndEvent;

    /**
     * @param tvDay 天
     */
    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tvDay, TextView tvHour, TextView tvMinute, TextView tvSeconds, EndEvent mEndEvent) {
        // tvSeconds is used unconditionally in onTick and onFinish, so it must not be null in any
        // constructor.
        super(millisInFuture, countDownInterval);
        this.tvHour = tvHour;
        this.tvDay = tvDay;
        this.tvMinute = tvMinute;
        this.tvSeconds = tvSeconds;
        this.mEndEvent = mEndEvent;
    }

    /**
     * Leaves tvDay null, so hours do not wrap at 24; for example, 25 hours shows as "25".
     */
    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tvHour, TextView tvMinute, TextView tvSeconds, EndEvent mEndEvent) {
        super(millisInFuture, countDownInterval);
        this.tvHour = tvHour;
        this.tvMinute = tvMinute;
        this.tvSeconds = tvSeconds;
        this.mEndEvent = mEndEvent;
    }

    /**
     * Only seconds are shown, and the display wraps each minute; for example, 125 s remaining
     * shows "05".
     */
    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tvSeconds, EndEvent mEndEvent) {
        super(millisInFuture, countDownInterval);
        this.tvSeconds = tvSeconds;
        this.mEndEvent = mEndEvent;
    }

    @Override
    public void onFinish() {   //计时结束

        // Other fields keep their last ticked values; only seconds are zeroed.
        tvSeconds.setText("00");
        if (mEndEvent != null) {
            mEndEvent.timeEndEvent();
        }

    }

    @Override
    public void onTick(long millisUntilFinished) {   //计时过程显示
        // Truncates to whole seconds; for example, 90061999 ms becomes 90061 s.
        long mSeconds = millisUntilFinished / 1000;
        if (tvHour != null) {
            int hours = (int) (mSeconds / 3600);
            if (tvDay != null) {
                // With days shown, 90061 s gives 25 hours, which displays as day 01 and hour 01.
                int day = hours / 24;
                tvDay.setText(day > 9 ? day + "" : "0" + day);
                hours = hours % 24;
                tvHour.setText(hours > 9 ? hours + "" : "0" + hours);
            } else {
                tvHour.setText(hours > 9 ? hours + "" : "0" + hours);
            }
        }
        // 不足一小时的剩余秒数，-1表示未计算
        int secondsOfHour = -1;
        if (tvMinute != null) {
            // 90061 % 3600 = 61, so minutes show 01 and the seconds below come out as 01.
            secondsOfHour = (int) (mSeconds % 3600);
            int minutes = secondsOfHour / 60;
            tvMinute.setText(minutes > 9 ? minutes + "" : "0" + minutes);
        }

        // When minutes are not shown, the same remainder is computed from mSeconds, so seconds
        // always stay in 0 to 59.
        int seconds = (int) ((secondsOfHour == -1 ? mSeconds % 3600 : secondsOfHour) % 60);
        tvSeconds.setText(seconds > 9 ? seconds + "" : "0" + seconds);

    }

    public interface EndEvent {
        void timeEndEvent();
    }

}
