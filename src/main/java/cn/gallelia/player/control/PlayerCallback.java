package cn.gallelia.player.control;

import cn.gallelia.player.audio.ResourceModel;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Play-state callbacks of AudioView2, called on the main thread.
 */
public interface PlayerCallback {
    void onPlayStarted(int index, ResourceModel model);

    void onPaused();

    void onPlaybackEnded();

    void onPlayerError(ExoPlaybackException e);

    /** The player moved to the item at this index of the list. */
    void onPositionChanged(int position);
}
