package cn.gallelia.android.tv.core.player;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import cn.gallelia.android.tv.BaseTVApplication;
import cn.gallelia.android.tv.core.http.SafeHttpListener;
import cn.gallelia.android.tv.core.tracking.ErrorMessages;
import cn.gallelia.android.tv.core.event.PlayerLoggerEvent;
import cn.gallelia.android.tv.api.KeyRepository;
import cn.gallelia.android.tv.parser.Toaster;
import cn.gallelia.http.exception.RetryWhenNetworkException;
import cn.gallelia.http.subscribers.RxSubscriber;
import cn.gallelia.player.audio.AudioView2;
import cn.gallelia.player.audio.ResourceModel;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

class GalleliaDataSource implements DataSource {

  private DataSource upstream;

  /**
   * Weak so this source does not keep the player view alive. If it is null or cleared, no resource
   * lookup happens and the default ids stay in place.
   */
  private WeakReference<AudioView2> audioViewRef;

  private ResourceModel resource;

  private OkHttpDataSourceFactory okHttpFactory;

  private String lessonId;
  private String courseId;
  private Uri uri;
  /**
   * Copied from the resource's isEncryptV3 and used to choose the V3 key endpoint. close does not
   * reset it, so a later open with no resolvable resource reuses the previous value.
   */
  private boolean encrypted;

  private KeyCache keyCache;

  public GalleliaDataSource(OkHttpDataSourceFactory okHttpFactory,
                          WeakReference<AudioView2> audioViewRef,
                          String defaultLessonId,
                          String defaultCourseId,
                          KeyCache keyCache) {
    this.okHttpFactory = okHttpFactory;
    this.audioViewRef = audioViewRef;
    this.lessonId = defaultLessonId;
    this.courseId = defaultCourseId;
    this.keyCache = keyCache;
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    uri = dataSpec.uri;
    // gallelia:// resources are encrypted; their key comes from the cache or the key API
    if ("gallelia".equals(uri.getScheme())) {

      // Position in the player's resource list that this URI belongs to. The resource at that
      // position supplies the lesson id, course id and encryption flag.
      int index = getResourceIndex(uri);

      // The cache key is the whole URI string, query included. The same key_id under a different v
      // value therefore misses.
      if (keyCache != null && !TextUtils.isEmpty(keyCache.getCached(uri.toString()))) {
        upstream = new ByteArrayDataSource(keyCache.getCached(uri.toString()).getBytes());

      } else {
        if (audioViewRef != null && audioViewRef.get() != null) {
          resource = audioViewRef.get().getResource(index);
          if (resource != null) {
            lessonId = resource.getLessonId();
            courseId = resource.getCourseId();
            encrypted = resource.isEncryptV3();
          }
        }
        // Encrypted resources use the V3 endpoint, which needs no course id. Unencrypted ones need
        // both ids for the older endpoint; otherwise the URI goes to a plain OkHttp data source.
        if (encrypted) {
          fetchDecryptionKey(encrypted);
        } else if (TextUtils.isEmpty(lessonId) || TextUtils.isEmpty(courseId)) {
          upstream = okHttpFactory.createDataSource();
        } else {
          fetchDecryptionKey(false);
        }
      }

    } else {
      upstream = okHttpFactory.createDataSource();
    }
    // Every branch above has set upstream, the key request included; open hands the whole spec to it.
    return upstream.open(dataSpec);
  }

  /**
   * Transfer listeners are dropped here and never passed to upstream.
   */
  @Override
  public void addTransferListener(TransferListener transferListener) {

  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    // Valid only between open and close; outside that window upstream is null.
    return upstream.read(buffer, offset, readLength);
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return upstream.getResponseHeaders();
  }

  @Override
  public void close() throws IOException {
    if (upstream != null) {
      upstream.close();
    }
    // Clears per-open state. keyCache is kept for the next open.
    uri = null;
    resource = null;
    upstream = null;
  }

  /**
   * Needs both key_id and v in the URI; if either is missing it falls back to plain OkHttp. It
   * returns only after the subscription ends, with upstream set on every path.
   */
  @SuppressLint("CheckResult")
  private void fetchDecryptionKey(boolean isEncryptV3) {
    String keyId = uri.getQueryParameter("key_id");
    String codeUri = uri.getQueryParameter("v");
    if (!TextUtils.isEmpty(keyId) && !TextUtils.isEmpty(codeUri)) {
      Observable<String> apiObservable;
      if (isEncryptV3) {
        apiObservable = KeyRepository.getInstance().getKeyV3(codeUri, keyId, lessonId);
      } else {
        apiObservable = KeyRepository.getInstance().getKey(lessonId, courseId, codeUri, keyId);
      }
      // Network failures are retried through RetryWhenNetworkException(3, 2000L) before onError
      // sees them. The caller's thread waits for the key, or for the final error.
      apiObservable.retryWhen(new RetryWhenNetworkException(3, 2000L))
              .blockingSubscribe(new RxSubscriber<>(new SafeHttpListener<String>() {
                @Override
                public void onNext(String key) {
                  onKeyReceived(key);
                }

                // The key's bytes in the default charset become the stream contents. The key is
                // also cached under the full URI, so the next open of that URI skips the request.
                public void onKeyReceived(String key) {
                  upstream = new ByteArrayDataSource(key.getBytes());
                  keyCache.putCached(uri.toString(), key);
                }

                @Override
                public void onError(Throwable t) {
                  // Once retries are exhausted, the URI goes to plain OkHttp so that open can
                  // still return. The error is reported, and the toast is posted to the main
                  // looper because this callback runs on the thread that called open.
                  upstream = okHttpFactory.createDataSource();
                  //上报
                  PlayerLoggerEvent.Companion.postEvent(t);
                  new Handler(Looper.getMainLooper()).post(() -> showDecryptError(t));
                }

                private void showDecryptError(Throwable t) {
                  Toaster.showLong(BaseTVApplication.sAppContext,"视频解密失败，检查网络后重试" + ErrorMessages.getPlaybackErrorMessage(t), Gravity.CENTER);
                }

              }));
    } else {
      upstream = okHttpFactory.createDataSource();
    }

  }

  /**
   * Finds the entry in the player's list whose resource URI carries the same key_id as this URI.
   * It starts from the player's current position, and if that entry's key_id is non-empty and
   * different, it scans from 0 and returns the first match. For example, if position 2 has key_id
   * b, the URI has c and entry 4 has c, the result is 4. With no match, or an entry without a
   * key_id, the current position is returned; with no view the result is 0.
   */
  private int getResourceIndex(Uri uri) {
    String uriKeyId = uri.getQueryParameter("key_id");
    int index = 0;
    if (audioViewRef != null && audioViewRef.get() != null) {
      index = audioViewRef.get().getPlayerPosition();
      List<ResourceModel> list = audioViewRef.get().getResourceList();
      String positionKeyId = list.get(index) == null || TextUtils.isEmpty(list.get(index).getResourceUri()) ? null
              : Uri.parse(list.get(index).getResourceUri()).getQueryParameter("key_id");
      if (!TextUtils.isEmpty(positionKeyId) && !positionKeyId.equals(uriKeyId)) {
        for (int i = 0; i < list.size(); i++) {
          if (list.get(i) != null && !TextUtils.isEmpty(list.get(i).getResourceUri())) {
            String itemKeyId = Uri.parse(list.get(i).getResourceUri()).getQueryParameter("key_id");
            if (!TextUtils.isEmpty(itemKeyId) && itemKeyId.equals(uriKeyId)) {
              return i;
            }
          }
        }
      }
    }
    return index;
  }

}
