/*
 * Turns throwables into text. getErrorMessage returns the full stack trace of the innermost cause,
 * while getPlaybackErrorMessage returns a short label for an ExoPlaybackException by its type, or
 * otherwise the throwable's own message. Both return a fixed text for null.
 */
package cn.gallelia.android.tv.core.tracking;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorMessages {

    public static String getErrorMessage(Throwable t) {
        if (t == null) {
            return "未知错误";
        }
        return stackTraceToString(getRootCause(t));
    }

    public static String getPlaybackErrorMessage(Throwable t) {
        if (t == null) {
            return "未知错误";
        }
        if (t instanceof ExoPlaybackException) {
            switch (((ExoPlaybackException) t).type) {
                case ExoPlaybackException.TYPE_RENDERER:
                    return "渲染异常";
                case ExoPlaybackException.TYPE_SOURCE:
                    return "资源错误";
                default:
                    return "内部异常";
            }
        } else {
            // Can be null for a throwable created without a message.
            return t.getMessage();
        }
    }

    /**
     * Follows getCause until it returns null, so the deepest cause is returned, or t itself when
     * it has no cause.
     */
    private static Throwable getRootCause(Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }

    /**
     * Prints the trace into a StringWriter. Closing a StringWriter has no effect, so toString
     * still returns the full text after the finally block.
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter sw = null;
        PrintWriter writer = null;
        try {
            sw = new StringWriter();
            writer = new PrintWriter(sw);
            throwable.printStackTrace(writer);
            writer.flush();
            sw.flush();
        } finally {
            try {
                if (sw != null) {
                    sw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (writer != null) {
                writer.close();
            }
        }
        return sw.toString();
    }

}
