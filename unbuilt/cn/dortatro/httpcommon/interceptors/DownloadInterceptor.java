/*
 * OkHttp interceptor that lets the request go through unchanged and returns the response with its
 * body wrapped in a DownloadResponseBody bound to the given listener.
 */
package cn.dortatro.httpcommon.interceptors;

import cn.dortatro.httpcommon.listener.download.DownloadProgressListener;
import cn.dortatro.httpcommon.listener.download.DownloadResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 下载拦截器
 */

public class DownloadInterceptor implements Interceptor {

    private DownloadProgressListener listener;

    public DownloadInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // Only the body is swapped. The status and headers are kept, and the wrapper is in place
        // before the caller reads any bytes.
        return originalResponse.newBuilder()
                .body(new DownloadResponseBody(originalResponse.body(), listener))
                .build();
    }
}
