package cn.dortatro.httpcommon.interceptors;

import cn.dortatro.httpcommon.listener.download.DownloadProgressListener;
import cn.dortatro.httpcommon.listener.download.DownloadResponseBody;

import java.io.IOException;

import okhttp3.s;
import okhttp3.z;

/**
 * 下载拦截器
 */

public class DownloadInterceptor implements s {

    private DownloadProgressListener listener;

    public DownloadInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public z intercept(s.a chain) throws IOException {
        z originalResponse = chain.a(chain.a());
        return originalResponse.h()
                .a(new DownloadResponseBody(originalResponse.g(), listener))
                .a();
    }
}
