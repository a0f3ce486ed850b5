/*
 * Passes media button intents from a media session to a new BwMediaButtonReceiver bound to the
 * audio view, and reports every event as handled.
 */
package cn.gallelia.player.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

import cn.gallelia.player.audio.AudioView2;

public class MediaSessionCallback extends MediaSessionCompat.Callback {

    private AudioView2 audioView;
    private Context context;




    public MediaSessionCallback(Context context, AudioView2 audioView) {
        this.audioView = audioView;
        this.context = context;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        // 每当有播放或者暂停事件时,该函数就会被调用
        if (context == null || audioView == null) {
            // Returning true even when nothing is forwarded marks the event consumed, so the
            // session's default button handling does not run.
            return true;
        }
        new BwMediaButtonReceiver(audioView).onReceive(context, mediaButtonEvent);
        return true;
    }


}
