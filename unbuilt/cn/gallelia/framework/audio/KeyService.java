/*
 * Singleton that forwards each key request to the KeyApi service obtained through BaseService and
 * returns the Observable unchanged.
 */
package cn.gallelia.framework.audio;

import io.reactivex.Observable;

import cn.gallelia.framework.http.BaseService;

public class KeyService extends BaseService<KeyApi> {
  private KeyService() {}

  /**
   * The holder class defers construction to the first call. Building the instance runs
   * BaseService's field initializer, which asks ApiClient for the service and may initialise
   * ApiClient.
   */
  public static KeyService getInstance() {
    return KeyService.Holder.instance;
  }

  private static class Holder {
    public static final KeyService instance = new KeyService();
  }

  public Observable<String> fetchKeyV2(
      String lessonId, String courseId, String version, String keyId) {
    return service.fetchKeyV2(lessonId, courseId, version, keyId);
  }

  public Observable<String> fetchKeyV1(
      String lessonId, String courseId, String version, String keyId) {
    return service.fetchKeyV1(lessonId, courseId, version, keyId);
  }

  public Observable<String> fetchKeyV3(
      String version, String keyId, String lessonId) {
    return service.fetchKeyV3(version, keyId, lessonId);
  }
}
