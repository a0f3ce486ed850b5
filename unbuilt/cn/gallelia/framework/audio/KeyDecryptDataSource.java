/*
 * Supplies bytes to the media player for one URI at a time: open chooses a delegate source, and
 * read and getResponseHeaders pass through to it. For URIs in the gallelia scheme it first looks
 * up the key in the shared cache. On a miss it finds the matching resource in the player to
 * refresh the lesson, course and V3 flag, then calls fetchDecryptKey, which picks one of three key
 * endpoints. A successful fetch makes the key bytes the delegate and caches them, while a failure
 * falls back to the plain network source and is reported once per key id.
 */
package cn.gallelia.framework.audio;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.gallelia.framework.http.ErrorConverter;
import cn.gallelia.framework.ui.base.FrameworkApplication;
import cn.gallelia.http.exception.APIException;
import cn.gallelia.http.listener.HttpListener;
import cn.gallelia.http.subscribers.RxSubscriber;
import cn.gallelia.log.AppLog;
import cn.gallelia.player.audio.AudioView2;
import cn.gallelia.player.audio.ResourceModel;
import cn.gallelia.utils.ToastUtil;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

// 加密音视频的数据源：key取自缓存或服务器，否则直接走网络数据源
class KeyDecryptDataSource implements DataSource {
  /**
   * Delegate chosen by open; it is null before the first open and after close, so read and
   * getResponseHeaders need an open first.
   */
  private DataSource upstream;
  private WeakReference<AudioView2> playerRef;
  private OkHttpDataSourceFactory upstreamFactory;
  /**
   * Shared with the factory: values are stored under the full URI string, failures under the bare
   * key_id.
   */
  private KeyCache keyCache;
  private Uri uri;
  private ResourceModel resource;
  /**
   * These start with the factory's values and are overwritten from the player's resource on each
   * uncached open; close does not reset them, so they carry over to the next open of this
   * instance.
   */
  private String lessonId;
  private String courseId;
  private boolean encryptV2;
  private boolean encryptV3;

  public KeyDecryptDataSource(
      OkHttpDataSourceFactory upstreamFactory,
      WeakReference<AudioView2> playerRef,
      String lessonId,
      String courseId,
      KeyCache keyCache,
      boolean encryptV2,
      boolean encryptV3) {
    this.upstreamFactory = upstreamFactory;
    this.playerRef = playerRef;
    this.lessonId = lessonId;
    this.courseId = courseId;
    this.encryptV2 = encryptV2;
    this.keyCache = keyCache;
    this.encryptV3 = encryptV3;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {}

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return upstream.getResponseHeaders();
  }

  /**
   * Only "gallelia" URIs go through the key path. A cached key is served from memory; otherwise one
   * is fetched or the plain network source is used. upstream.open at the end needs fetchDecryptKey
   * to have set upstream before it returns, so the fetch must emit on the calling thread.
   */
  @Override
  public long open(DataSpec dataSpec) throws IOException {
    // Kept because fetchDecryptKey and its callbacks read key_id, v and the cache key from it.
    uri = dataSpec.uri;
    if ("gallelia".equals(uri.getScheme())) {
      int resourceIndex = resolveResourceIndex(uri);
      String keyValue = null;
      // The cache key is the whole URI including its query, so the same key_id with a different v
      // is looked up as a separate entry.
      if (keyCache != null && !TextUtils.isEmpty(keyCache.getKeyValue(uri.toString()))) {
        keyValue = keyCache.getKeyValue(uri.toString());
        // A cached key becomes the stream content itself, encoded with the platform default
        // charset, and no request is made.
        upstream = new ByteArrayDataSource(keyValue.getBytes());
      } else {
        if (playerRef != null && playerRef.get() != null) {
          // A missing resource leaves the previous lesson, course and V3 values in place.
          resource = playerRef.get().getResource(resourceIndex);
          if (resource != null) {
            lessonId = resource.getLessonId();
            courseId = resource.getCourseId();
            encryptV3 = resource.isEncryptV3();
          }
        }
        AppLog.debug(
            this.getClass().getSimpleName(),
            "音视频解密类型=" + encryptV2 + ",LessonId=" + lessonId + ",CourseId=" + courseId);
        // encryptV2 or encryptV3 alone is enough to trigger a fetch; with neither flag set, both
        // ids must be non-empty. For example, lessonId 12 with an empty courseId and both flags
        // false goes straight to the network source.
        if (encryptV2) {
          fetchDecryptKey();
        } else if (encryptV3) {
          fetchDecryptKey();
        } else if (!TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(courseId)) {
          fetchDecryptKey();
        } else {
          // 没有lessonId和courseId直接播放
          upstream = upstreamFactory.createDataSource();
        }
      }
    } else {
      upstream = upstreamFactory.createDataSource();
    }
    return upstream.open(dataSpec);
  }

  /**
   * Returns the player's current position unless the playing resource has a non-empty key_id that
   * differs from the requested one. In that case the first resource whose key_id matches wins, and
   * with no match the position stays. For example, position 2 playing key b, with a request for
   * key c found at index 4, gives 4. Without a player, or on any exception such as an out-of-range
   * position, it gives 0.
   */
  private int resolveResourceIndex(Uri uri) {
    try {
      String keyId = uri.getQueryParameter("key_id");
      int index = 0;
      if (playerRef != null && playerRef.get() != null) {
        int playerPosition = playerRef.get().getPlayerPosition();
        List<ResourceModel> resourceList = playerRef.get().getResourceList();
        String playKeyId =
            Uri.parse(resourceList.get(playerPosition).getResourceUri()).getQueryParameter("key_id");
        index = playerPosition;
        // An empty key_id on the playing resource keeps the current position without searching.
        if (!TextUtils.isEmpty(playKeyId) && !playKeyId.equals(keyId)) {
          for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i) != null
                && !TextUtils.isEmpty(resourceList.get(i).getResourceUri())) {
              String itemKeyId =
                  Uri.parse(resourceList.get(i).getResourceUri()).getQueryParameter("key_id");
              if (!TextUtils.isEmpty(itemKeyId) && itemKeyId.equals(keyId)) {
                index = i;
                break;
              }
            }
          }
        }
      }
      return index;
    } catch (Exception e) {
      return 0;
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    return upstream.read(buffer, offset, readLength);
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  /**
   * keyCache is kept for the next open.
   */
  @Override
  public void close() throws IOException {
      // upstream is still null when close comes without a prior open.
      if (upstream != null) upstream.close();
    uri = null;
    resource = null;
    upstream = null;
  }

  @SuppressLint("CheckResult")
  private void fetchDecryptKey() {
    // Both key_id and v are required; if either is empty, no request is made and the plain network
    // source is used.
    String keyId = uri.getQueryParameter("key_id");
      String version = uri.getQueryParameter("v");
     if(TextUtils.isEmpty(keyId) || TextUtils.isEmpty(version)){
       upstream = upstreamFactory.createDataSource();
       return;
     }
    Observable<String> fetchObservable = null;
    // Flags map to endpoints as follows: encryptV2 uses fetchKeyV1, encryptV3 uses fetchKeyV3,
    // which sends no course id, and otherwise fetchKeyV2 is used. encryptV2 wins when both flags
    // are set.
    if (encryptV2) {
        fetchObservable = KeyService.getInstance().fetchKeyV1(lessonId, courseId, version, keyId);
    } else if (encryptV3) {
        fetchObservable = KeyService.getInstance().fetchKeyV3(version, keyId, lessonId);
    } else {
        fetchObservable = KeyService.getInstance().fetchKeyV2(lessonId, courseId, version, keyId);
    }
    // The returned subscriber is discarded; upstream is assigned only inside the callbacks below.
    fetchObservable.subscribeWith(
        new RxSubscriber<String>(
            new HttpListener<String>() {
              @Override
              public void onNext(String keyValue) {
                saveKey(keyValue);
              }

              private void saveKey(String keyValue) {
                upstream = new ByteArrayDataSource(keyValue.getBytes());
                  // Caching under the full URI lets the next open of the same URI skip the
                  // request.
                  if (keyCache != null) {
                      keyCache.putKeyValue(uri.toString(), keyValue);
                  }
              }

              @Override
              public void onError(Throwable e) {
                // Only the first failure of a key_id is shown and logged. The id is marked before
                // posting and the cache has no way to clear it, so later failures of that id fall
                // back silently.
                if (keyCache != null && !keyCache.isKeyFailed(keyId)) {
                  keyCache.markKeyFailed(keyId);
                  // Posted to the main looper so the toast is shown on the UI thread.
                  new Handler(Looper.getMainLooper())
                      .post(
                          new Runnable() {
                            @Override
                            public void run() {
                              // HTTP 400 shows the not-yet-open toast, and an
                              // InterruptedIOException is only logged. Because
                              // SocketTimeoutException extends InterruptedIOException, timeouts
                              // take that log-only branch rather than getting ErrorConverter's
                              // timeout message. Every other error shows the converted message.
                              if (e instanceof HttpException
                                  && ((HttpException) e).code() == 400) {
                                  ToastUtil.showShortToast(
                                      FrameworkApplication.Companion.getContext(), "抱歉，暂未开课");
                                      AppLog.debug(
                                              getClass().getSimpleName(),
                                              "音视频解密LessonId="
                                                      + lessonId
                                                      + ",CourseId="
                                                      + courseId
                                                      + ",keyVersion="
                                                      + keyId
                                                      + ",keyValue=" + keyId + " 错误码：400");
                              } else if (e instanceof InterruptedIOException) { // 接口被取消
                                  AppLog.debug(
                                          getClass().getSimpleName(),
                                          "音视频解密LessonId="
                                                  + lessonId
                                                  + ",CourseId="
                                                  + courseId
                                                  + ",keyVersion="
                                                  + keyId, e);
                                  // This return only leaves run; the network fallback below is
                                  // assigned outside the posted task regardless.
                                  return;
                              } else {
                                String errorText;
                                // HTTP and common network errors become an APIException with a
                                // user message; other throwables keep their own message.
                                Throwable ex = ErrorConverter.convert(e);
                                if (ex instanceof APIException) {
                                  errorText = ex.getMessage();
                                  ToastUtil.showShortToast(
                                      FrameworkApplication.Companion.getContext(), ex.getMessage());
                                      } else {
                                  errorText = e.getMessage();
                                  ToastUtil.showShortToast(
                                      FrameworkApplication.Companion.getContext(), e.getMessage());
                                }
                                AppLog.debug(
                                        getClass().getSimpleName(),
                                        "音视频解密LessonId="
                                                + lessonId
                                                + ",CourseId="
                                                + courseId
                                                + ",keyVersion="
                                                + keyId
                                                + ",keyValue="
                                                + keyId
                                                + " 错误："
                                                + errorText);
                              }
                            }
                          });
                }
                // Runs on every failure, including repeats whose report was suppressed, so open
                // still has a source to open.
                upstream = upstreamFactory.createDataSource();
              }

              @Override
              public void onComplete() {}

              @Override
              public void onCancel() {}

              @Override
              public void onStart() {}
            }));
  }
}
