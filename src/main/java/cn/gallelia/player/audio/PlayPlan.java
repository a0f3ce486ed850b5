package cn.gallelia.player.audio;

/**
 * How AudioView2 goes on after the last item of its list.
 */
public enum PlayPlan {
    /** The list starts again from the first item. */
    CYCLE
}
