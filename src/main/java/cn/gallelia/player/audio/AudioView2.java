/*
 * Keeps a playlist of ResourceModels and a type-keyed set of DataSourceConfigs, and turns them
 * into ExoPlayer MediaSources each time a player is prepared. Callers fill the list with onCreate
 * or startPlayer and call addSources before onStart builds the player, because buildSource reads
 * the configs only when preparePlaylist runs. currentIndex, startPosition and shouldAutoPlay
 * outlive the player, so once onStop has released it, the next onStart prepares the same list at
 * the saved item and time. Player.Listener callbacks keep currentIndex current and start or stop
 * progressTask on the main-thread handler.
 */
package cn.gallelia.player.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cn.gallelia.player.DataSourceConfig;
import cn.gallelia.player.control.PlayerCallback;
import cn.gallelia.player.control.ProgressListener;
import cn.gallelia.player.media.MediaSourceFactory;
import cn.gallelia.player.video.VideoView2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Plays a list of ResourceModels on a SimpleExoPlayer and reports its state to a PlayerCallback and
 * its play time to a ProgressListener. The player is created in onStart/onResume and released in
 * onStop, where the item and position are kept for the next start.
 */
public class AudioView2 implements Player.Listener {
    /**
     * Delay in ms before progressTask posts itself again while playing.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Context context;
    private final OkHttpClient client;
    private final List<ResourceModel> resources = new ArrayList<>();
    /**
     * Keyed by config.type, so adding a second config of the same type replaces the first.
     */
    private final SparseArray<DataSourceConfig> configs = new SparseArray<>();
    /**
     * Bound to the main looper, so progressTask and the listener calls it makes run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private VideoView2 videoView;
    private PlayPlan playPlan;
    private PlayerCallback playStateListener;
    private ProgressListener progressListener;
    private boolean shouldAutoPlay = true;
    /**
     * Index into resources; updated on each media item transition and kept across release, so the
     * next prepare starts at this item.
     */
    private volatile int currentIndex;
    /**
     * Position in ms within the current item, saved in onStop and reset to 0 by startPlayer.
     */
    private long startPosition;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Returns without posting again, so the loop ends once the player has been released.
            if (player == null) {
                return;
            }
            if (progressListener != null) {
                // The label comes from the current item's config, and is null when no config has
                // been added.
                DataSourceConfig config = configFor(getResource(currentIndex));
                progressListener.onProgress(player.getCurrentPosition(), player.getDuration(),
                        config == null ? null : config.label);
            }
            // Reposting keeps the loop alive until onIsPlayingChanged or releasePlayer removes it.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public AudioView2(Context context, OkHttpClient client) {
        this.context = context;
        this.client = client;
    }

    /**
     * Replaces only the list; a player that is already prepared keeps its old sources until
     * preparePlaylist runs again.
     */
    public void onCreate(ResourceModel... models) {
        resources.clear();
        resources.addAll(Arrays.asList(models));
    }

    /** Replaces the list and plays it from its first item. */
    public void startPlayer(ResourceModel... models) {
        onCreate(models);
        currentIndex = 0;
        startPosition = 0;
        shouldAutoPlay = true;
        // Without a player, the reset index, position and auto-play flag wait for initializePlayer
        // to use them.
        if (player != null) {
            preparePlaylist();
        }
    }

    public void setPlayPlan(PlayPlan plan) {
        playPlan = plan;
        if (player != null) {
            // A live player picks up the new repeat mode at once; otherwise initializePlayer
            // applies it.
            player.setRepeatMode(repeatMode());
        }
    }

    /** Resources of config's type are read through its factory. */
    public void addSources(DataSourceConfig config) {
        // Affects only sources built later and the labels in progress reports; sources that are
        // already prepared keep their factory.
        configs.put(config.type, config);
    }

    public void setPlayStateListener(PlayerCallback listener) {
        playStateListener = listener;
    }

    public void setUpdatePlayTimeListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Stored so that a player built later starts playing or paused to match.
        shouldAutoPlay = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public void pausePlayer() {
        setPlayWhenReady(false);
    }

    /** True while the player is set to play, also while it is still loading. */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public boolean getShouldAutoPlay() {
        return shouldAutoPlay;
    }

    public void setShouldAutoPlay(boolean shouldAutoPlay) {
        this.shouldAutoPlay = shouldAutoPlay;
    }

    /** The current item's duration in ms, C.TIME_UNSET while unknown. */
    public long getDuration() {
        return player == null ? C.TIME_UNSET : player.getDuration();
    }

    /** Index of the current item in the list. */
    public int getPlayerPosition() {
        return currentIndex;
    }

    public ResourceModel getResource(int index) {
        // Out-of-range indexes such as -1 or the list size give null instead of throwing.
        return index >= 0 && index < resources.size() ? resources.get(index) : null;
    }

    public List<ResourceModel> getResourceList() {
        // This is the field itself, so changes made to it show up at the next prepare.
        return resources;
    }

    public void onStart(VideoView2 view) {
        // A null view keeps the surface stored earlier, so onResume(null) reattaches the last
        // VideoView2.
        if (view != null) {
            videoView = view;
        }
        initializePlayer();
    }

    public void onResume(VideoView2 view) {
        // Calling onStart and then onResume builds only one player, because initializePlayer
        // returns early when a player exists.
        onStart(view);
    }

    /** The player goes on while the screen is only partly hidden; it stops in onStop. */
    public void onPause() {
    }

    public void onStop() {
        if (player != null) {
            // Saving the position and play-when-ready here lets the next initializePlayer resume
            // where playback stood; a paused player therefore stays paused after a restart.
            startPosition = player.getCurrentPosition();
            shouldAutoPlay = player.getPlayWhenReady();
        }
        releasePlayer();
    }

    public void onDestroy() {
        // Drops every pending post, including progressTask; with the listeners cleared, no
        // callback reaches the screen after this.
        handler.removeCallbacksAndMessages(null);
        playStateListener = null;
        progressListener = null;
    }

    public void releasePlayer() {
        if (player == null) {
            return;
        }
        // The progress loop is stopped and the listener removed before release, so neither reads
        // the player or gets its events afterwards.
        handler.removeCallbacks(progressTask);
        player.removeListener(this);
        player.release();
        player = null;
    }

    public void setExoPlayerView(VideoView2 view) {
        videoView = view;
        // With no player yet, VideoView2.setPlayer ignores the null; initializePlayer later
        // attaches the stored view.
        view.setPlayer(player);
    }

    private void initializePlayer() {
        if (player != null) {
            return;
        }
        player = new SimpleExoPlayer.Builder(context).build();
        // The listener is added before prepare so that the first state changes of the new player
        // are seen.
        player.addListener(this);
        player.setRepeatMode(repeatMode());
        if (videoView != null) {
            videoView.setPlayer(player);
        }
        preparePlaylist();
    }

    private void preparePlaylist() {
        List<MediaSource> sources = new ArrayList<>();
        for (ResourceModel resource : resources) {
            sources.add(buildSource(resource));
        }
        // Resumes at the saved item and ms, e.g. item 2 at 30000 after onStop and onStart.
        player.setMediaSources(sources, currentIndex, startPosition);
        player.setPlayWhenReady(shouldAutoPlay);
        player.prepare();
    }

    private int repeatMode() {
        // Only CYCLE repeats the whole list; a null plan or any other plan plays the list once.
        return playPlan == PlayPlan.CYCLE ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF;
    }

    /** The config of the resource's type, else the first one added. */
    private DataSourceConfig configFor(ResourceModel resource) {
        if (configs.size() == 0) {
            return null;
        }
        // SparseArray keeps its keys in ascending order, so valueAt(0) is the config with the
        // smallest type; with configs for types 2 and 0 added, an item of type 1 falls back to
        // type 0's config.
        return resource == null ? configs.valueAt(0) : configs.get(resource.getResourceType(), configs.valueAt(0));
    }

    private MediaSource buildSource(ResourceModel resource) {
        DataSourceConfig config = configFor(resource);
        // Without any config, items are read over the given OkHttpClient with the app's user
        // agent.
        DataSource.Factory factory = config != null ? config.factory
                : new OkHttpDataSourceFactory(client, MediaSourceFactory.getUserAgent(context));
        MediaItem item = MediaItem.fromUri(resource.getResourceUri());
        // Only C.TYPE_HLS items become HLS sources; every other type is read as a single
        // progressive file.
        if (resource.getResourceType() == C.TYPE_HLS) {
            return new HlsMediaSource.Factory(factory).createMediaSource(item);
        }
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(item);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Removing first ensures only one progress loop runs; run() reports at once and then posts
        // itself again.
        handler.removeCallbacks(progressTask);
        if (isPlaying) {
            progressTask.run();
            if (playStateListener != null) {
                playStateListener.onPlayStarted(currentIndex, getResource(currentIndex));
            }
        } else if (player != null && !player.getPlayWhenReady() && playStateListener != null) {
            playStateListener.onPaused();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // With CYCLE the player repeats the list and does not reach STATE_ENDED, so this fires
        // only for a list played once.
        if (state == Player.STATE_ENDED && playStateListener != null) {
            playStateListener.onPlaybackEnded();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (playStateListener != null) {
            playStateListener.onPlayerError(error);
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // Each resource is one source in the list, so the window index equals the index into
        // resources.
        currentIndex = player.getCurrentWindowIndex();
        if (playStateListener != null) {
            playStateListener.onPositionChanged(currentIndex);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (progressListener != null) {
            // Passes the index of the item playing after the jump.
            progressListener.onDiscontinuity(newPosition.windowIndex);
        }
    }
}
