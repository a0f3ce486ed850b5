// Stand-in for Walle's channel reader (Walle is not served here). Walle writes a channel into a
// signed APK's signing block; this build writes none, so there is no channel to read.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
