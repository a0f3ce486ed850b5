/*
 * OkHttp interceptor that adds common parameters to each outgoing request. A GET gets a _ts query
 * parameter holding the current time in milliseconds. Each header entry is set, and the body
 * entries are put ahead of the existing fields of a form or multipart body. One request builder is
 * reused through all steps, so each step keeps the earlier changes before the request proceeds
 * down the chain.
 */
package cn.dortatro.httpcommon.interceptors;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 公共参数拦截器
 *
 */

public class BasicParamInterceptor implements Interceptor {

    /**
     * Either map may be null, which skips that step; both are read on every request, so changes to
     * them affect later requests.
     */
    private Map<String, String> headerParams;
    private Map<String, String> bodyParams;

    /**
     * Body parameters come first and headers second, the reverse of the field order.
     */
    public BasicParamInterceptor( Map<String, String> bodyParams, Map<String, String> headerParams) {
        this.bodyParams = bodyParams;
        this.headerParams = headerParams;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        Request request = originalRequest;

        // 处理get请求参数
        if ("GET".equalsIgnoreCase(originalRequest.method())) {
            // 添加查询参数_ts
            request = builder.url(originalRequest.url().newBuilder()
                            .addQueryParameter("_ts", String.valueOf(System.currentTimeMillis()))
                            .build())
                    .method(originalRequest.method(), originalRequest.body())
                    .build();
        }

        // 处理请求头
        if (null != headerParams) {
            for (Map.Entry<String, String> e : headerParams.entrySet()) {
                // header() replaces any existing value of that name instead of adding a second
                // one.
                builder.header(e.getKey(), e.getValue());
                request = builder.build();
            }
        }

        // 处理post请求参数
        if (null != bodyParams) {
            RequestBody body = request.body();
            // Any other body type, including null or JSON, is left untouched even when bodyParams
            // is set.
            if (body instanceof FormBody) {
                // Common fields are added before the original ones, so a name present in both is
                // sent twice, the common value first.
                FormBody.Builder builderBody = new FormBody.Builder();
                for (Map.Entry<String, String> e : bodyParams.entrySet()) {
                    builderBody.add(e.getKey(), e.getValue());
                }
                FormBody formBody = (FormBody) request.body();
                for (int i = 0; i < formBody.size(); i++) {
                    builderBody.add(formBody.name(i), formBody.value(i));
                }
                body = builderBody.build();
                // post() makes the rebuilt request a POST whatever its method was.
                request = builder.post(body).build();
            } else if (body instanceof MultipartBody) {
                // 处理一些上传文件问题
                MultipartBody.Builder builderBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : bodyParams.entrySet()) {
                    builderBody.addFormDataPart(e.getKey(), e.getValue());
                }

                List<MultipartBody.Part> parts = ((MultipartBody) request.body()).parts();
                if (null != parts) {
                    for (MultipartBody.Part part : parts) {
                        builderBody.addPart(part);
                    }
                }
                body = builderBody.build();
                request = builder.post(body).build();
            }
        }
        return chain.proceed(request);
    }
}
