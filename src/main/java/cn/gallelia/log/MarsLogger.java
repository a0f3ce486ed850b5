/*
 * Singleton that loads two native libraries when the class initializes and prints each message,
 * after an optional SensitiveFilter pass, through one of four static calls picked by Android
 * priority.
 */
package cn.gallelia.log;

import android.util.Log;

import cn.gallelia.log.filter.SensitiveFilter;

/**
 * Logger代理实现，xlog，mars实现
 */
public class MarsLogger {

    static {
        // Link failures are printed rather than thrown, so the class still initializes.
        loadNativeLibs();
    }

    private SensitiveFilter filter;
    private static String emptyText = "";

    private static void loadNativeLibs() {
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("marsxlog");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private MarsLogger() {
    }

    public static MarsLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void print(int priority, String tag, String msg) {
        // A null filter passes msg through unchanged.
        SensitiveFilter filter = this.filter;
        printByPriority(priority, tag, filter != null ? filter.filter(msg) : msg);
    }

    private void printByPriority(int priority, String tag, String msg) {
        try {
            // WARN and ASSERT match no case, so messages at those priorities are dropped.
            switch (priority) {
                case Log.ERROR:
                    com.tencent.a.a.a.a(tag, msg);
                    break;
                case Log.VERBOSE:
                    com.tencent.a.a.a.d(tag, msg);
                    break;
                case Log.DEBUG:
                    com.tencent.a.a.a.c(tag, msg);
                    break;
                case Log.INFO:
                    com.tencent.a.a.a.b(tag, msg);
                    break;
            }
        } catch (Exception e) {
            // 出错时重新加载 native 库
            loadNativeLibs();
            e.printStackTrace();
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates exactly one
     * instance.
     */
    private static class InstanceHolder {
        static MarsLogger INSTANCE = new MarsLogger();
    }
}
