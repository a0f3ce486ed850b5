package cn.gallelia.player.media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

public class MediaSourceFactory {
    /** Shared by all data sources, so the bitrate estimate carries over between items. */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    public static String getUserAgent(Context context) {
        return Util.getUserAgent(context, context.getPackageName());
    }
}
