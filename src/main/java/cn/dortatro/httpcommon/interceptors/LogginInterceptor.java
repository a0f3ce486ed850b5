/*
 * Builds an OkHttp logging interceptor that sends each log line to Android's info log under the
 * caller's tag.
 */
package cn.dortatro.httpcommon.interceptors;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 日志拦截器
 */

public class LogginInterceptor {

    public static HttpLoggingInterceptor getHttpLoggingInterceptor(final String TAG) {
        // The level is fixed at BODY, so request and response headers and bodies are all logged.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.i(TAG, message);
            }
        });
        loggingInterceptor.setLevel(logLevel);
        return loggingInterceptor;
    }
}
