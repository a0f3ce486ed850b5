package cn.gallelia.player.control;

/**
 * Play-time callbacks of AudioView2, called on the main thread.
 */
public interface ProgressListener {
    /** Called every second while playing; label is the data source's label. */
    void onProgress(long positionMs, long durationMs, String label);

    /** The playback position jumped; position is the index of the item now playing. */
    void onDiscontinuity(int position);
}
