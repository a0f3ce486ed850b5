/*
 * Formats a count of seconds as a clock string, with the hours part shown only when it is needed.
 */
package cn.gallelia.utils;

import java.util.Locale;

public class TimeUtil {
    /** 75 gives "01:15"; an hour or more gives "1:01:15". */
    public static String formatSecond(long seconds) {
        long hours = seconds / 3600;
        // The %3600 keeps minutes below 60: 7325 gives 2 hours, 2 minutes and 5 seconds, shown as
        // "2:02:05".
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
