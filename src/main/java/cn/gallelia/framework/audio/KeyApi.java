/*
 * Declares three Retrofit GET endpoints that each return a key value as an Observable of String;
 * they differ in path, in whether the version is sent as v or as version, and in whether course_id
 * is sent at all.
 */
package cn.gallelia.framework.audio;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface KeyApi {

  @GET("av_key")
  Observable<String> fetchKeyV1(
      @Query("lesson_id") String lessonId,
      @Query("course_id") String courseId,
      @Query("v") String version,
      @Query("key_id") String keyId);

  @GET("av/key")
  Observable<String> fetchKeyV2(
      @Query("lesson_id") String lessonId,
      @Query("course_id") String courseId,
      @Query("version") String version,
      @Query("key_id") String keyId);

  @GET("v3/av_key")
  Observable<String> fetchKeyV3(
      @Query("v") String version, @Query("key_id") String keyId, @Query("lesson_id") String lessonId);
}
