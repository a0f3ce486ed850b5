package com.dortatro.common.utils;

import android.os.Looper;

import com.dortatro.common.app.BaseApplication;

/**
 * Thread related functions
 */
public class ThreadUtils {

    /**
     * Static helpers only. The class cannot be instantiated.
     */
    private ThreadUtils() {
    }

    /**
     * Runs the specified Runnable on the UI thread.
     * If called from the UI thread, the Runnable is executed immediately.
     * If called from a separate thread, the Runnable is posted to the
     * application's UI handler; nothing happens if the application is null.
     *
     * @param application the application that hosts the UI thread
     * @param runnable    the Runnable to be executed
     */
    public static void runOnUiThread(BaseApplication application, Runnable runnable) {
        if (null == runnable) return;

        if (isMainThread()) {
            runnable.run();
        } else if (application != null) {
            // Posts through the shared static handler. The application argument only decides
            // whether the post happens.
            BaseApplication.getHandler().post(runnable);
        }
    }


    /**
     * @return whether the current thread is the main thread or not
     */
    public static boolean isMainThread() {
        // Works on threads that have no Looper of their own.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

} // ThreadUtils
