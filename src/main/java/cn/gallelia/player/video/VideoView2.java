/*
 * A SurfaceView that a SimpleExoPlayer draws its video onto once setPlayer hands it over; a null
 * player is ignored and leaves the surface unattached.
 */
package cn.gallelia.player.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The surface the player draws its video on.
 */
public class VideoView2 extends SurfaceView {
    public VideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (player != null) {
            player.setVideoSurfaceView(this);
        }
    }
}
