/*
 * Creates the player's data sources and gives them all one in-memory key cache. The factory passes
 * itself as the KeyCache to every KeyDecryptDataSource, so a key fetched by one source is served
 * from memory by later ones. A key id that has failed once is remembered for all of them.
 */
package cn.gallelia.framework.audio;

import android.text.TextUtils;

import cn.gallelia.player.audio.AudioView2;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class KeyDataSourceFactory implements KeyCache, DataSource.Factory {

  private OkHttpDataSourceFactory upstreamFactory;
  /**
   * Held weakly so the factory does not keep the player alive; it stays null when the factory is
   * built without a player, and the data sources check for both cases.
   */
  private WeakReference<AudioView2> playerRef;
  private HashMap<String, String> keyValues;
  private ArrayList<String> failedKeys;
  private String lessonId;
  private String courseId;
  private boolean encryptV2;
  private boolean encryptV3;

  private KeyDataSourceFactory(
      AudioView2 player,
      OkHttpDataSourceFactory upstreamFactory,
      String lessonId,
      String courseId) {
    keyValues = new HashMap<>();
    this.upstreamFactory = upstreamFactory;
    this.lessonId = lessonId;
    this.courseId = courseId;
    if (player != null) {
      playerRef = new WeakReference<>(player);
    }
  }

  public KeyDataSourceFactory(OkHttpDataSourceFactory upstreamFactory, AudioView2 player) {
    this(player, upstreamFactory, null, null);
  }

  @Override
  public DataSource createDataSource() {
    return new KeyDecryptDataSource(
        upstreamFactory,
        playerRef,
        lessonId,
        courseId,
        KeyDataSourceFactory.this,
        encryptV2,
        encryptV3);
  }

  @Override
  public String getKeyValue(String keyId) {
    // An empty stored value counts as absent and yields null.
    if (TextUtils.isEmpty(keyValues.get(keyId))) {
      return null;
    } else {
      return keyValues.get(keyId);
    }
  }

  @Override
  public void putKeyValue(String keyId, String keyValue) {
    keyValues.put(keyId, keyValue);
  }

  @Override
  public boolean isKeyFailed(String keyId) {
    return failedKeys != null && failedKeys.contains(keyId);
  }

  @Override
  public void markKeyFailed(String keyId) {
    // Created lazily on the first failure; marking one id twice adds a duplicate, which does not
    // change the isKeyFailed result.
    if (failedKeys == null) {
      failedKeys = new ArrayList<>();
    }
    failedKeys.add(keyId);
  }
}
