/*
 * Declares two Retrofit GET calls that each return a decryption key as a raw string. Each
 * Observable sends its request only when it is subscribed.
 */
package cn.gallelia.android.tv.api;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {


    /**
     * Unlike getKey, the V3 call names the key by version, key id and lesson, without a course id.
     */
    @GET("v3/av_key")
    Observable<String> getKeyV3(@Query("v") String codeV3,@Query("key_id")String codeKey,@Query("lesson_id")String lessonId);

    //获取解密key
    @GET("av/key")
    Observable<String> getKey(@Query("lesson_id") String lessonId, @Query("course_id") String courseId,@Query("version") String codeUri, @Query("key_id") String codeKey);

}
