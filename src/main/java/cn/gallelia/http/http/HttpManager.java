/*
 * Builds and holds one Retrofit service factory over an OkHttp client. The client is set up with
 * timeouts, common header and body parameters, optional trust limited to one supplied certificate,
 * an optional custom DNS and a chain of interceptors. Settings flow from the public Builder into
 * the private setters in a fixed order inside build, which then creates the client and the
 * Retrofit instance; getService works only after that. newBuilder reopens an existing manager, so
 * a later build reconfigures it and replaces its client in place. A separate, lazily created
 * static client serves media requests.
 */
package cn.gallelia.http.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.gallelia.http.RxRetrofitApp;
import cn.gallelia.http.convertors.fastjson.FastJsonConverterFactory;
import cn.gallelia.http.interceptors.BaseUrlInterceptor;
import cn.dortatro.httpcommon.interceptors.BasicParamInterceptor;
import cn.dortatro.httpcommon.interceptors.LogginInterceptor;

import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpManager {
    /**
     * Used as the logging tag; a Builder made with no arguments leaves its TAG null, so build
     * overwrites this default unless setTAG was called.
     */
    private String TAG = "RxRetrofit";

    private String baseUrl;
    private boolean isLoggable;
    private int connectTimeOut;
    private int readTimeOut;
    private OkHttpClient client;
    private Retrofit retrofit;
    private InputStream crtStream;
    private Map<String, String> bodyParams;
    private Map<String, String> headerParams;
    private Map<String, String> baseUrlMap;
    private boolean useCustomDns;

    /**
     * The common parameter maps are created once here and only grow: the setters add and overwrite
     * keys but never remove any.
     */
    private HttpManager() {
        headerParams = new Hashtable<>();
        bodyParams = new Hashtable<>();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    private HttpManager setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    private HttpManager setTag(String tag) {
        this.TAG = tag;
        return this;
    }

    private HttpManager setTimeOut(int timeOut) {
        this.connectTimeOut = timeOut;
        return this;
    }

    private HttpManager setReadTimeOut(int timeOut) {
        this.readTimeOut = timeOut;
        return this;
    }

    private HttpManager setLoggable(boolean isLoggable) {
        this.isLoggable = isLoggable;
        return this;
    }

    private HttpManager setCrtStream(InputStream stream) {
        this.crtStream = stream;
        return this;
    }

    private HttpManager setHeaderCommonParams(Map<String, String> headerParams) {
        if (headerParams == null) {
            return this;
        }
        this.headerParams.putAll(headerParams);
        return this;
    }

    private HttpManager setBodyCommonParams(Map<String, String> bodyParams) {
        if (bodyParams == null) {
            return this;
        }
        this.bodyParams.putAll(bodyParams);
        return this;
    }

    @NonNull
    private HttpManager newOkHttpClient(boolean useCustomDns, Map<String, String> baseUrlMap, boolean skipSecurity) {
        this.useCustomDns = useCustomDns;
        this.baseUrlMap = baseUrlMap;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With skipSecurity true the certificate stream is ignored and the platform's default
        // trust applies.
        if (!skipSecurity) {
            securityOkHttp(builder, crtStream);
        }
        builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
        builder.addInterceptor(new BasicParamInterceptor(bodyParams, headerParams));
        // useCustomDns and baseUrlMap are also kept on the manager so that a Builder made by
        // newBuilder can carry them into the next build.
        if (useCustomDns) {
            builder.dns(new HttpDns());
        }
        builder.addInterceptor(LogginInterceptor.getHttpLoggingInterceptor(TAG));
        builder.addInterceptor(new LoggingInterceptor.Builder()
                .loggable(false)
                .setLevel(Level.BASIC)
                .log(Platform.INFO)
                .request("Request")
                .response("Response")
                .build());
        builder.addInterceptor(new BaseUrlInterceptor(baseUrlMap, "BaseUrl"));
        client = builder.build();
        return this;
    }

    /**
     * Must run after newOkHttpClient, since it takes the client field; baseUrl has already been
     * checked as non-empty by the Builder.
     */
    private HttpManager newRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return this;
    }

    private HttpManager initRetrofitApp(Context context, boolean debug) {
        RxRetrofitApp.init(context.getApplicationContext(), debug);
        return this;
    }

    /**
     * A null stream leaves the builder's default trust in place. Otherwise a fresh key store holds
     * only the supplied X.509 certificate, so the resulting trust managers accept only chains that
     * lead to it. Any failure is printed and the builder is left unchanged.
     */
    private void securityOkHttp(OkHttpClient.Builder mBuilder, InputStream is) {
        if (is == null) {
            return;
        }
        try {

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            // Reads the certificate out of the stream, consuming it.
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(is);
            keyStore.setCertificateEntry("okhttp", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, null);

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            };

            // The first trust manager is cast to X509TrustManager because OkHttp needs it
            // alongside the socket factory; host names are still checked by OkHttp's own verifier.
            mBuilder.sslSocketFactory(sc.getSocketFactory(), (X509TrustManager) trustManagers[0])
                    .hostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> T getService(Class<T> tClass) {
        // Throws until build has created the Retrofit instance.
        if (retrofit == null) {
            throw new RuntimeException("HttpManager not init yet!");
        }
        return retrofit.create(tClass);
    }

    public static class Builder {
        private HttpManager httpManager;
        private String baseUrl;
        private String TAG;
        private int connectTimeOut;
        private int readTimeOut;
        private boolean isLoggable;
        private boolean useCustomDns;
        private InputStream is;
        private Map<String, String> bodyParams;
        private Map<String, String> headerParams;
        private Map<String, String> baseUrlMap;

        public Builder() {
            httpManager = new HttpManager();
        }

        /**
         * Reuses the same manager object rather than copying it, so build on this Builder changes
         * that manager and replaces its client and Retrofit. The parameter maps taken here are the
         * manager's own maps, shared rather than copied.
         */
        public Builder(HttpManager manager) {
            this.httpManager = manager;
            this.baseUrl = manager.baseUrl;
            this.TAG = manager.TAG;
            this.connectTimeOut = manager.connectTimeOut;
            this.readTimeOut = manager.readTimeOut;
            this.isLoggable = manager.isLoggable;
            this.is = manager.crtStream;
            this.bodyParams = manager.bodyParams;
            this.headerParams = manager.headerParams;
            this.baseUrlMap = manager.baseUrlMap;
            this.useCustomDns = manager.useCustomDns;
        }

        /**
         * Throws when baseUrl is null or empty. The order of the chain matters: the certificate
         * stream must be set before newOkHttpClient reads it, and the client must exist before
         * newRetrofit uses it. The loggable flag is also passed to RxRetrofitApp.init as its debug
         * flag.
         */
        public HttpManager build(Context context, boolean skipSecurity) {
            if (TextUtils.isEmpty(baseUrl)) {
                throw new RuntimeException("baseUrl is not set yet!");
            }
            httpManager.setBaseUrl(baseUrl)
                    .setTag(TAG)
                    .setTimeOut(connectTimeOut)
                    .setReadTimeOut(readTimeOut)
                    .setLoggable(isLoggable)
                    .initRetrofitApp(context, isLoggable)
                    .setBodyCommonParams(bodyParams)
                    .setHeaderCommonParams(headerParams)
                    .setCrtStream(is)
                    .newOkHttpClient(useCustomDns, baseUrlMap, skipSecurity)
                    .newRetrofit();
            return httpManager;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setTAG(String TAG) {
            this.TAG = TAG;
            return this;
        }

        public Builder setIs(InputStream is) {
            this.is = is;
            return this;
        }

        public Builder setLoggable(boolean loggable) {
            isLoggable = loggable;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            connectTimeOut = timeOut;
            return this;
        }

        public Builder setReadTimeOut(int timeOut) {
            readTimeOut = timeOut;
            return this;
        }

        /**
         * A null map leaves the manager's existing common parameters unchanged, since the setter
         * it feeds skips null.
         */
        public Builder setBodyParams(Map<String, String> bodyParams) {
            this.bodyParams = bodyParams;
            return this;
        }

        public Builder setHeaderParams(Map<String, String> headerParams) {
            this.headerParams = headerParams;
            return this;
        }

        public Builder useCustomDns(boolean useCustomDns) {
            this.useCustomDns = useCustomDns;
            return this;
        }

        public Builder setBaseUrlMap(Map<String, String> urlParams) {
            this.baseUrlMap = urlParams;
            return this;
        }
    }

    /**
     * Held in a volatile field so the double-checked lock below hands a fully built client to
     * other threads.
     */
    private static volatile OkHttpClient sMediaOkHttpClient = null;

    /**
     * Creates the shared client once, so useCustomDns matters only on the first call; later calls
     * return the cached client whatever flag they pass. This client carries none of the manager's
     * timeouts, interceptors or certificate settings.
     */
    public static OkHttpClient getMediaOkHttpClient(boolean useCustomDns) {
        if (sMediaOkHttpClient == null) {
            synchronized (HttpManager.class) {
                if (sMediaOkHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                    if (useCustomDns) {
                        builder.dns(new HttpDns());
                    }
                    sMediaOkHttpClient = builder.build();
                }
            }
        }
        return sMediaOkHttpClient;
    }
}
