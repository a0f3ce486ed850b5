/*
 * Keeps a playlist of ResourceModel items and drives one AudioView2 player through it, both as a
 * started service and as a bound one. onStartCommand reads the list from intent extras and either
 * creates the player through startAudioView or restarts it at the first item. The player reports
 * back through the PlayerCallback and ProgressListener methods here; the service relays these to
 * the listeners held in its two maps and picks the next track from a play mode stored in shared
 * preferences. A screen-off receiver, registered in onCreate and unregistered in onDestroy, opens
 * a lock-screen activity while audio is playing.
 */
package cn.gallelia.framework.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.gallelia.log.AppLog;
import cn.gallelia.framework.R;
import cn.gallelia.framework.audio.KeyDataSourceFactory;
import cn.gallelia.framework.constants.DnsConfig;
import cn.gallelia.framework.ui.base.FrameworkApplication;
import cn.gallelia.http.http.HttpManager;
import cn.gallelia.player.control.PlayerCallback;
import cn.gallelia.player.control.ProgressListener;
import cn.gallelia.player.audio.AudioView2;
import cn.gallelia.player.audio.PlayPlan;
import cn.gallelia.player.audio.ResourceModel;
import cn.gallelia.player.DataSourceConfig;
import cn.gallelia.player.media.MediaSourceFactory;
import cn.gallelia.utils.CollectionUtil;
import cn.gallelia.utils.PhoneUtils;
import cn.gallelia.utils.RandomUtils;
import cn.gallelia.utils.SPUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioService extends Service implements PlayerCallback, ProgressListener {
    private static final String TAG = "AudioService";

    /**
     * Index into resources of the current track. It is reset to 0 when a new list arrives, moved
     * by playAt and playNext, and persisted by onPlayStarted.
     */
    private int currentIndex;
    private List<ResourceModel> resources = new ArrayList<>();
    private AudioView2 audioView;
    /**
     * Controls wrapIndex and getResourceAt. QUEUE leaves indexes as they are, so an index past the
     * end finds nothing; CYCLE wraps them modulo the list size. The player's own plan is set
     * separately in startAudioView.
     */
    private PlayPlan playPlan = PlayPlan.QUEUE;

    /**
     * Receives progress and discontinuity events, keyed by string, so adding under an existing key
     * replaces the earlier listener.
     */
    private HashMap<String, ProgressListener> playerListeners = new HashMap<>();
    /**
     * Receives the play-state events and the onPositionChanged calls made by playAt and playNext.
     */
    private HashMap<String, PlayerCallback> updateListeners = new HashMap<>();

    /**
     * Read from the start intent, defaulting to true, and only when the intent carries extras;
     * onPlayStarted checks it before promoting the service to the foreground.
     */
    private boolean needNotification;
    /**
     * Non-null once the service has gone foreground, which makes showForegroundNotification return
     * at once on later tracks.
     */
    Notification notification;
    /**
     * Holds the service only weakly, so a client that keeps the binder does not keep a destroyed
     * service reachable; getService can then return null.
     */
    public static final class ServiceBinder extends Binder {
        private final WeakReference<AudioService> serviceRef;

        private ServiceBinder(AudioService service) {
            serviceRef = new WeakReference<>(service);
        }

        public AudioService getService() {
            return serviceRef.get();
        }

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        AppLog.debug(TAG, "AudioService:onBind");
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenOffReceiver();
        AppLog.debug(TAG, "创建服务onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent, playback defaults to automatic and no list is read, so only a
        // missing player gets created.
        boolean autoPlay = true;
        List<ResourceModel> resources = null;
        Bundle bundle = null;
        if (intent != null) {
            autoPlay = intent.getBooleanExtra("auto_play", true);
            bundle = intent.getExtras();
            if (bundle != null) {
                resources = (List<ResourceModel>) bundle.getSerializable("resources");
                needNotification = bundle.getBoolean("need_notification", true);
            }
        }
        // Three cases follow. A non-empty list replaces the playlist and resets the index to 0; an
        // existing player starts the first item only when autoPlay is set, otherwise it keeps
        // playing while the index already points at 0. With no list, only a missing player is
        // created.
        if (!CollectionUtil.collectionIsEmpty(resources)) {
            this.resources.clear();
            this.resources.addAll(resources);
            this.currentIndex = 0;
            if (audioView==null) {
                startAudioView(autoPlay, this.resources.get(0));
            } else if(autoPlay){
                audioView.startPlayer(this.resources.get(0));
            }
        } else if(audioView==null){
            startAudioView(autoPlay);
        }
        // Asks the system to restart the service after its process is killed and to redeliver the
        // last intent, so the playlist is rebuilt from its extras.
        return START_REDELIVER_INTENT;
    }

    /**
     * 设置为前台服务
     */
    private void showForegroundNotification() {
        if (notification != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("opPage.view.MusicPlayActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        int iconRes;
        // Picks the dedicated notification icon only on versions above Lollipop, with the launcher
        // icon as the fallback.
        if (PhoneUtils.isHigherLollipop()) {
            iconRes = R.mipmap.music_notify_icon;
        } else {
            iconRes = R.mipmap.ic_launcher;
        }
        // From Android O a notification needs a channel, so the channel is registered before the
        // notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "1";
            String CHANNEL_ONE_NAME = "channel_music";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            this.notification = new Notification.Builder(this, CHANNEL_ONE_ID)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("儿歌随身听")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(iconRes)
                    .setColor(Color.parseColor("#28cfd4"))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .build();
        } else {
            // On versions below O, the compat builder ignores the channel id it is given.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_music");
            builder.setContentText("儿歌随身听");
            this.notification = builder
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("儿歌随身听")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(iconRes)
                    .setColor(Color.parseColor("#28cfd4"))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .build();
        }
        if (notification != null) {
            notification.contentIntent = pendingIntent;
            // Promotes the service to the foreground under notification id 1; onDestroy removes
            // the notification again with stopForeground(true).
            startForeground(1, notification);
        }
    }

    private void registerScreenOffReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);//屏幕灭屏广播
        // Screen-off broadcasts are delivered only to receivers registered at runtime, which is
        // why this happens in onCreate and not in the manifest.
        registerReceiver(screenOffReceiver, filter);
    }

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    private void handleBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                AppLog.debug(getClass().getSimpleName(), "监听到锁屏广播");
                // The lock screen opens only while something is playing, so a paused or missing
                // player leaves the screen alone.
                if (isPlaying()) {
                    Intent intent1 = new Intent();
                    intent1.setAction("opPage.view.LockActivity");
                    intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    // The flag is required because the activity is started from a service context,
                    // not from an activity.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no activity answers the action, or it cannot be started, the exception is
                    // printed and the broadcast is otherwise ignored.
                    try {
                        startActivity(intent1);
                        AppLog.debug(getClass().getSimpleName(), "开启自定义锁屏");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Builds the player and then calls onCreate, onStart and onResume in activity-lifecycle order;
     * onDestroy later undoes this with onPause, onStop and onDestroy. When called without
     * resources, the player is created with an empty varargs array.
     */
    private void startAudioView(boolean autoPlay, ResourceModel... resources) {
        audioView = new AudioView2(AudioService.this, HttpManager.getMediaOkHttpClient(DnsConfig.isDnsEnabled()));
        if(!autoPlay){
            audioView.setShouldAutoPlay(false);
        }
        audioView.onCreate(resources);
        audioView.setPlayPlan(PlayPlan.QUEUE);
        // The media data source is layered: an OkHttp source wrapped by KeyDataSourceFactory,
        // which also receives the player, and then wrapped by DefaultDataSourceFactory with the
        // shared bandwidth meter.
        audioView.addSources(new DataSourceConfig(2,null, new DefaultDataSourceFactory(getApplicationContext(),MediaSourceFactory.bandwidthMeter,
                new KeyDataSourceFactory(new OkHttpDataSourceFactory(HttpManager.getMediaOkHttpClient(DnsConfig.isDnsEnabled()),
                        MediaSourceFactory.getInstance(this)),audioView))));
        // Registering the service as both listeners is what routes player events into the callback
        // methods below.
        audioView.setUpdatePlayTimeListener(this);
        audioView.setPlayStateListener(this);
        audioView.onStart();
        audioView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        unregisterReceiver(screenOffReceiver);
        // A service that was only bound never created its player.
        if (audioView != null) {
            audioView.onPause();
            audioView.onStop();
            audioView.onDestroy();
        }
        resources.clear();
        // Clearing the reference makes isPlaying return false and makes playAt do nothing after
        // destruction.
        audioView = null;
    }

    public boolean isPlaying() {
        return audioView!=null&&audioView.isPlaying();
    }

    /**
     * The method returns false when there is no player or the wrapped index has no resource. For
     * example, with three items under CYCLE, playAt(4, 0) plays index 1; under QUEUE it returns
     * false. A positive pos seeks inside window 0 after the track starts.
     */
    public boolean playAt(int index,long pos) {
        if(audioView!=null){
            index=wrapIndex(index);
            ResourceModel modelAt=getResourceAt(index);
            if(modelAt!=null){
                currentIndex=index;
                audioView.startPlayer(modelAt);
                if(pos>0){
                    audioView.seekTo(0,pos);
                }
                for(PlayerCallback callback:updateListeners.values()){
                    callback.onPositionChanged(index);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Under QUEUE with currentIndex 2 of three items, the next index is 3, nothing is found, and
     * false is returned. Under CYCLE it wraps to 0. The result reflects only whether a resource
     * exists, so it is true even when no player is present.
     */
    public boolean playNext() {
        AppLog.debug(TAG,"next");
        int index =wrapIndex(currentIndex+1);
        ResourceModel modelAt=getResourceAt(index);
        if (audioView!=null&&modelAt!=null){
            audioView.startPlayer(modelAt);
            currentIndex=index;
            for(PlayerCallback callback:updateListeners.values()){
                callback.onPositionChanged(currentIndex);
            }
        }
        return modelAt!=null;
    }

    /**
     * CYCLE wraps the index, but Java's remainder keeps the sign. For example, -1 % 3 is -1, which
     * fails the bounds check and gives null. An empty list gives null in both plans.
     */
    public ResourceModel getResourceAt(int index){
        switch (playPlan){
            case CYCLE:
                if(resources.size()==0){
                    index=0;
                }else{
                    index=index%resources.size();
                }
                break;
            default:
                break;
        }
        if(index>-1&&index<resources.size()){
            return resources.get(index);
        }
        return null;
    }


    @Override
    public void onPlayStarted(int position,ResourceModel model) {
        AppLog.debug(TAG,"startPlaying");
        // Going foreground on the first started track, not at creation, keeps the notification
        // away until something actually plays.
        if (needNotification) {
            showForegroundNotification();
        }
        // The service's own index is stored, not the position the player reports.
        PlayPositionStore.savePosition(currentIndex);
        if (updateListeners != null) {
            for (PlayerCallback updateListener : updateListeners.values()) {
                updateListener.onPlayStarted(position,model);
            }
        }
    }

    @Override
    public void onPaused() {
        AppLog.debug(TAG,"pausePlayer");
        for(PlayerCallback callback:updateListeners.values()){
            callback.onPaused();
        }
    }

    /**
     * Listeners hear about the end before the next track is chosen. Play mode 1 or 3 advances with
     * playNext, 2 replays the current index from the start, and 4 plays an index from RandomUtils
     * over size-1. Any other value stops after the track.
     */
    @Override
    public void onPlaybackEnded() {
        AppLog.debug(TAG,"endPlayer");
        for(PlayerCallback callback:updateListeners.values()){
            callback.onPlaybackEnded();
        }
        int play_model = SPUtils.getInt(FrameworkApplication.Companion.getContext(), "sp_song_play_model", 1);
        if(play_model==1){
            playNext();
        }else if(play_model==2){
            playAt(currentIndex,0);
        }else if(play_model==4){
            playAt(RandomUtils.getRandomInt(resources.size()-1),0);
        }else if(play_model==3){
            playNext();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        AppLog.error(TAG, "", error);
        for(PlayerCallback callback:updateListeners.values()){
            callback.onPlayerError(error);
        }
        // The service skips past a failed track. Under QUEUE at the last item, playNext finds
        // nothing, so playback stops.
        playNext();
    }

    @Override
    public void onProgress(long position, long total, String tag) {
        for(ProgressListener listener:playerListeners.values()){
            listener.onProgress(position,total,tag);
        }
    }

    @Override
    public void onDiscontinuity(int reason) {
        // Only reasons 0 and 2 are handled. Reason 0 first advances to the next track and then
        // informs the listeners; reason 2 is only relayed, and every other reason is dropped.
        if(reason==0||reason==2){
            if(reason==0)
                playNext();

            for(ProgressListener listener:playerListeners.values()){
                listener.onDiscontinuity(reason);
            }
        }
    }





    /**
     * Here the event is only logged; the service reports its own index changes from playAt and
     * playNext instead.
     */
    @Override
    public void onPositionChanged(int index) {
        AppLog.debug("aaa","缓存成功");
    }

    /**
     * Under CYCLE with three items, an index of 5 becomes 2. An empty list or the QUEUE plan
     * returns the index unchanged, so getResourceAt decides whether it is usable.
     */
    private int wrapIndex(int index){
        switch (playPlan){
            case QUEUE:
                break;
            case CYCLE:
                if(resources.size()>0){
                    return index%resources.size();
                }
                break;
            default:
                break;
        }
        return index;
    }
}
