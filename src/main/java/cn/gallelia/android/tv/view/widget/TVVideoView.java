/*
 * A VideoView2 for the TV screens; it adds nothing and passes its constructor arguments straight
 * on.
 */
package cn.gallelia.android.tv.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.gallelia.player.video.VideoView2;

/**
 * The TV screens' video view.
 */
public class TVVideoView extends VideoView2 {
    public TVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
