/*
 * Static logging helpers that drop null messages and hand the rest to the MarsLogger singleton;
 * the debug variants also write to the platform log when Log.isLoggable allows the tag at DEBUG.
 */
package cn.gallelia.log;

import android.util.Log;

/**
 * 日志系统
 *
 */
public class AppLog {

    /**
     * Log.ASSERT is 7, so the checks below pass for DEBUG (3) and ERROR (6), and every non-null
     * message reaches MarsLogger.
     */
    private static final int LOG_LEVEL_LIMIT = Log.ASSERT;

    /**
     * 普通日志
     *
     * @param tag 打印日志的TAG
     * @param msg 要打印的日志内容
     */
    public static void debug(String tag, String msg) {

        if (msg == null) {
            return;
        }

        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }

        if (Log.DEBUG <= LOG_LEVEL_LIMIT) {
            MarsLogger.getInstance().print(Log.DEBUG, tag, msg);
        }
    }

    /**
     * 普通日志
     *
     * @param tag 打印日志的TAG
     * @param msg 要打印的日志内容
     */
    public static void debug(String tag, String msg, Throwable throwable) {

        if (msg == null) {
            return;
        }

        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg, throwable);
        }

        if (Log.DEBUG <= LOG_LEVEL_LIMIT) {
            // MarsLogger receives only the stack trace text here, while the platform log gets both
            // msg and the throwable.
            MarsLogger.getInstance().print(Log.DEBUG, tag, Log.getStackTraceString(throwable));
        }
    }

    /**
     * 错误日志
     *
     * @param tag 打印日志的TAG
     * @param msg 要打印的日志内容
     */
    public static void error(String tag, String msg) {

        if (msg == null) {
            return;
        }

        if (Log.ERROR <= LOG_LEVEL_LIMIT) {
            MarsLogger.getInstance().print(Log.ERROR, tag, msg);
        }
    }

    /**
     * 错误日志
     *
     * @param tag 打印日志的TAG
     * @param msg 要打印的日志内容
     */
    public static void error(String tag, String msg, Throwable throwable) {

        if (msg == null) {
            return;
        }

        // msg is only checked for null; the printed text is the throwable's stack trace.
        MarsLogger.getInstance().print(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }
}
