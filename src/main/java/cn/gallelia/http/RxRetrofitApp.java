package cn.gallelia.http;

import android.content.Context;

/**
 * Holds the application context and the debug flag that HttpManager sets up for the HTTP layer.
 */
public class RxRetrofitApp {
    private static Context application;
    private static boolean debug;

    public static void init(Context context, boolean isDebug) {
        application = context;
        debug = isDebug;
    }
}
