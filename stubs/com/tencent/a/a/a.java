// Stand-in for the Tencent Mars xlog class that MarsLogger calls (its native library is not
// served): each method writes to android.util.Log at its level.
package com.tencent.a.a;

import android.util.Log;

public class a {
    /** Error. */
    public static void a(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Info. */
    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Debug. */
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Verbose. */
    public static void d(String tag, String msg) {
        Log.v(tag, msg);
    }
}
