/*
 * Holds one HTTP client for the whole app. init stores the base URL, static params, auth token and
 * user agent, and attaches the last three as headers on every request. It then loads a CA
 * certificate from assets and builds the HttpManager. getService hands out ApiService proxies from
 * that manager, and if no manager exists yet it first calls init with the stored fields and the
 * application context.
 */
package cn.gallelia.android.tv.core.http;

import android.content.Context;

import cn.gallelia.android.tv.BaseTVApplication;
import cn.gallelia.android.tv.api.ApiService;
import cn.gallelia.http.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private ApiClient() {
    }

    static class ClientHolder {
        static ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
        return ClientHolder.instance;
    }

    private HttpManager httpManager;
    private String baseUrl;
    private String staticParams;
    private String authToken;
    private String userAgent;


    public void init(Context context, String baseUrl, String staticParams, String authToken, String userAgent) {
        this.baseUrl = baseUrl;
        this.staticParams = staticParams;
        this.authToken = authToken;
        this.userAgent = userAgent;

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("X-Static-Params", staticParams);
        headerMap.put("X-Auth-Token", authToken);
        headerMap.put("User-Agent", userAgent);

        HttpManager.Builder builder = new HttpManager.Builder();
        // If opening ca.crt throws, the chain stops at that point. The tag, base URL and headers
        // are already set, but the certificate stream and the timeouts (8 and 15) are not, and
        // build below still runs.
        try {
            builder.setTAG("httplog")
                    .setBaseUrl(baseUrl)
                    .setHeaderParams(headerMap)
                    .setIs(context.getAssets().open("ca.crt"))
                    .setTimeOut(8).setReadTimeOut(15);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpManager = builder.build(context, false);
    }

    public ApiService getService() {
        if (httpManager == null) {
            // Reuses the fields from the last init. If init was never called, all of these are
            // null.
            init(BaseTVApplication.sAppContext, baseUrl, staticParams, authToken, userAgent);
        }
        return httpManager.getService(ApiService.class);
    }
}
