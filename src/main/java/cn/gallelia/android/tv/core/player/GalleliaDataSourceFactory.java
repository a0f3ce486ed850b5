/*
 * Creates GalleliaDataSource instances that share one player view reference and use this factory
 * as their KeyCache. A key fetched by one data source is therefore reused by every other source
 * this factory makes. The map lives as long as the factory, and nothing shown here removes
 * entries.
 */
package cn.gallelia.android.tv.core.player;

import android.text.TextUtils;

import cn.gallelia.player.audio.AudioView2;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GalleliaDataSourceFactory implements DataSource.Factory, KeyCache {
    private OkHttpDataSourceFactory okHttpFactory;
    private WeakReference<AudioView2> audioViewRef;
    private String defaultLessonId;
    private String defaultCourseId;

    private HashMap<String, String> decryptedCache = new HashMap<>();

    private GalleliaDataSourceFactory(AudioView2 audioView, OkHttpDataSourceFactory okHttpFactory, String lessonId, String courseId) {
        this.okHttpFactory = okHttpFactory;
        this.defaultLessonId = lessonId;
        this.defaultCourseId = courseId;
        if (audioView != null) {
            this.audioViewRef = new WeakReference<>(audioView);
        }
    }

    /**
     * Default lesson and course ids are null, so data sources depend on the view's resource for
     * them.
     */
    public GalleliaDataSourceFactory(OkHttpDataSourceFactory okHttpFactory, AudioView2 audioView) {
        this(audioView, okHttpFactory, null, null);
    }

    @Override
    public DataSource createDataSource() {
        return new GalleliaDataSource(this.okHttpFactory, this.audioViewRef, this.defaultLessonId, this.defaultCourseId, this);
    }

    @Override
    public String getCached(String keyId) {
        // A missing entry and an empty value both return null, so an empty key counts as a miss.
        if (!TextUtils.isEmpty(decryptedCache.get(keyId))) {
            return decryptedCache.get(keyId);
        }
        return null;
    }

    @Override
    public void putCached(String keyId, String decryptedKey) {
        decryptedCache.put(keyId, decryptedKey);
    }
}
