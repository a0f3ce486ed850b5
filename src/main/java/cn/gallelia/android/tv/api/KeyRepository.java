/*
 * Singleton front for the key endpoints. Each method passes its arguments straight to the
 * ApiService and returns the unsubscribed Observable.
 */
package cn.gallelia.android.tv.api;

import cn.gallelia.android.tv.core.http.ApiClient;

import io.reactivex.Observable;

public class KeyRepository {

    public static class RepositoryHolder {
        public static KeyRepository instance = new KeyRepository();
    }

    public static KeyRepository getInstance() {
        return RepositoryHolder.instance;
    }

    /**
     * Fetched once, when the holder class first loads. ApiClient.getService builds the HTTP client
     * itself if init has not run yet.
     */
    protected ApiService service = ApiClient.getInstance().getService();

    public Observable<String> getKey(String lessonId, String courseId, String codeUri,String codeKey) {
        return service.getKey(lessonId, courseId, codeUri,codeKey);
    }

    /**
     * codeUri is sent as the v query parameter.
     */
    public Observable<String> getKeyV3(String codeUri,String codeKey,String lessonId) {
        return service.getKeyV3(codeUri, codeKey,lessonId);
    }
}
