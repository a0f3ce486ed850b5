package cn.gallelia.http.interceptors;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request to another base URL: the value of the header named headerName picks the base URL
 * from the map, and the header itself is removed. Without the header, or with a null map or an
 * unknown value, the request goes out unchanged.
 */
public class BaseUrlInterceptor implements Interceptor {
    private final Map<String, String> baseUrlMap;
    private final String headerName;

    public BaseUrlInterceptor(Map<String, String> baseUrlMap, String headerName) {
        this.baseUrlMap = baseUrlMap;
        this.headerName = headerName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String key = request.header(headerName);
        if (key == null || baseUrlMap == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder().removeHeader(headerName);
        String baseUrl = baseUrlMap.get(key);
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (base != null) {
            builder.url(request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build());
        }
        return chain.proceed(builder.build());
    }
}
