package cn.dortatro.httpcommon.interceptors;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.p;
import okhttp3.s;
import okhttp3.u;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

/**
 * 公共参数拦截器
 *
 */

public class BasicParamInterceptor implements s {

    private Map<String, String> headerParams;
    private Map<String, String> bodyParams;

    public BasicParamInterceptor( Map<String, String> bodyParams, Map<String, String> headerParams) {
        this.bodyParams = bodyParams;
        this.headerParams = headerParams;
    }


    @Override
    public z intercept(s.a chain) throws IOException {
        x originalRequest = chain.a();
        x.a builder = originalRequest.e();
        x request = originalRequest;

        // 处理get请求参数
        if ("GET".equalsIgnoreCase(originalRequest.b())) {
            // 添加查询参数_ts
            request = builder.a(originalRequest.a().o()
                            .a("_ts", String.valueOf(System.currentTimeMillis()))
                            .c())
                    .a(originalRequest.b(), originalRequest.d())
                    .a();
        }

        // 处理请求头
        if (null != headerParams) {
            for (Map.Entry<String, String> e : headerParams.entrySet()) {
                builder.b(e.getKey(), e.getValue());
                request = builder.a();
            }
        }

        // 处理post请求参数
        if (null != bodyParams) {
            y body = request.d();
            if (body instanceof p) {
                p.a builderBody = new p.a();
                for (Map.Entry<String, String> e : bodyParams.entrySet()) {
                    builderBody.a(e.getKey(), e.getValue());
                }
                p formBody = (p) request.d();
                for (int i = 0; i < formBody.a(); i++) {
                    builderBody.a(formBody.b(i), formBody.d(i));
                }
                body = builderBody.a();
                request = builder.a(body).a();
            } else if (body instanceof u) {
                // 处理一些上传文件问题
                u.a builderBody = new u.a().a(u.e);
                for (Map.Entry<String, String> e : bodyParams.entrySet()) {
                    builderBody.a(e.getKey(), e.getValue());
                }

                List<u.b> parts = ((u) request.d()).a();
                if (null != parts) {
                    for (u.b part : parts) {
                        builderBody.a(part);
                    }
                }
                body = builderBody.a();
                request = builder.a(body).a();
            }
        }
        return chain.a(request);
    }
}
