/*
 * Forwards debug messages to AppLog.error under a shared tag; args are ignored.
 */
package cn.gallelia.log;

public class LogHelper {

    public static boolean enabled = true;
    public static String tag = "VMS";

    public static void debug(String message, Object... args) {
        AppLog.error(tag, message);
    }
}
