/*
 * Sets up one shared OkHttp client and Retrofit instance and hands out service proxies from it.
 * Callers fill a Builder with a base URL, timeouts, tag, logging flag, optional certificate stream
 * and common header and body maps. build copies these onto the process-wide singleton, then
 * creates the client and only after it the Retrofit instance that wraps it. getService fails until
 * build has run. newBuilder starts from the current settings, so a later build reconfigures the
 * same singleton and replaces its client and Retrofit.
 */
package cn.dortatro.httpcommon.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.dortatro.httpcommon.RxRetrofitApp;
import cn.dortatro.httpcommon.convertors.fastjson.FastJsonConverterFactory;
import cn.dortatro.httpcommon.interceptors.BasicParamInterceptor;
import cn.dortatro.httpcommon.interceptors.LogginInterceptor;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * http管理
 *
 */

public class HttpManager {

    private String TAG = "RxRetrofit";
    private InputStream crtStream;
    private int connectTimeOut;
    private int readTimeOut;
    private String baseUrl;
    private boolean isLoggable;
    /**
     * Hashtable accepts no null keys or values, so a supplied map holding a null makes putAll
     * throw a NullPointerException.
     */
    private Map<String, String> headerParams = new Hashtable<>();
    private Map<String, String> bodyParams = new Hashtable<>();
    private OkHttpClient client;
    private Retrofit retrofit;

    /**
     * Collects settings and applies them all to a manager in build. Timeouts left unset stay 0,
     * which OkHttp treats as no timeout.
     */
    public static class Builder {
        private HttpManager httpManager;
        private String baseUrl;
        private String TAG;
        private int connectTimeOut;
        private int readTimeOut;
        private boolean isLoggable;
        private InputStream is;
        private Map<String, String> bodyParams;
        private Map<String, String> headerParams;

        public Builder() {
            // The no-argument Builder always targets the singleton, so every build changes that
            // one shared instance.
            httpManager = HttpManager.getInstance();
        }

        /**
         * The maps taken here are the manager's own, so building with them merges each map into
         * itself and leaves it unchanged.
         */
        public Builder(HttpManager httpManager) {
            this.httpManager = httpManager;
            baseUrl = httpManager.baseUrl;
            TAG = httpManager.TAG;
            connectTimeOut = httpManager.connectTimeOut;
            readTimeOut = httpManager.readTimeOut;
            isLoggable = httpManager.isLoggable;
            is = httpManager.crtStream;
            bodyParams = httpManager.bodyParams;
            headerParams = httpManager.headerParams;
        }

        public HttpManager build(Context context) {
            // Only the base URL is required; every other setting may stay null, false or 0.
            if (TextUtils.isEmpty(baseUrl)) {
                throw new RuntimeException("baseUrl is not set yet!");
            }
            // The order matters. initRetrofitApp must run before newOkHttpClient, which reads
            // RxRetrofitApp.isDebug(). The params and certificate stream must be stored before the
            // client reads them, and newRetrofit needs the new client.
            httpManager.setBaseUrl(baseUrl)
                    .setTag(TAG)
                    .setTimeOut(connectTimeOut)
                    .setReadTimeOut(readTimeOut)
                    .setLoggable(isLoggable)
                    .initRetrofitApp(context, isLoggable)
                    .setBodyCommonParams(bodyParams)
                    .setHeaderCommonParams(headerParams)
                    .setCrtStream(is)
                    .newOkHttpClient()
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

        public Builder setTimeOut(int connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        public Builder setReadTimeOut(int readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        public Builder setBodyParams(Map<String, String> bodyParams) {
            this.bodyParams = bodyParams;
            return this;
        }

        public Builder setHeaderParams(Map<String, String> headerParams) {
            this.headerParams = headerParams;
            return this;
        }
    }


    private HttpManager() {
    }

    /**
     * The nested holder class is initialised only on the first getInstance call, and the JVM's
     * class-initialisation lock makes that creation thread-safe.
     */
    private static class Holder {
        static final HttpManager INSTANCE = new HttpManager();
    }

    private static HttpManager getInstance() {
        return Holder.INSTANCE;
    }

    private HttpManager setCrtStream(InputStream crtStream) {
        this.crtStream = crtStream;
        return this;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Each call makes a new Retrofit proxy for the interface from the latest build's
     * configuration.
     */
    public <T> T getService(Class<T> service) {
        if (retrofit == null) {
            throw new RuntimeException("HttpManager not init yet!");
        }
        return retrofit.create(service);
    }

    private HttpManager setTag(String TAG) {
        this.TAG = TAG;
        return this;
    }

    private HttpManager setTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    private HttpManager setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    private HttpManager setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    private HttpManager setLoggable(boolean loggable) {
        isLoggable = loggable;
        return this;
    }

    /**
     * Entries are merged, not replaced: a null map is ignored, and keys from earlier builds remain
     * unless overwritten.
     */
    private HttpManager setHeaderCommonParams(Map<String, String> headerParams) {
        if (headerParams == null) return this;
        this.headerParams.putAll(headerParams);
        return this;
    }

    private HttpManager setBodyCommonParams(Map<String, String> bodyParams) {
        if (bodyParams == null) return this;
        this.bodyParams.putAll(bodyParams);
        return this;
    }


    /**
     * The certificate setup must run before the other settings on the builder. A failed setup
     * still lets the client be built with the platform's default TLS trust.
     */
    @NonNull
    private HttpManager newOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        securityOkHttp(builder, crtStream);
        builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
        // The interceptor receives the manager's own maps, so later merges into them also reach
        // clients built earlier.
        builder.addInterceptor(new BasicParamInterceptor(bodyParams, headerParams));
        // The logging flag from the Builder reaches this check only through RxRetrofitApp.init,
        // called earlier in build.
        if (RxRetrofitApp.isDebug()) {
            HttpLoggingInterceptor loggingInterceptor = LogginInterceptor.getHttpLoggingInterceptor(TAG);
            builder.addInterceptor(loggingInterceptor);
        }
        client = builder.build();
        return this;
    }

    private HttpManager newRetrofit() {
        // Responses are converted with FastJson, and service methods may return RxJava 2 types.
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return this;
    }


    private HttpManager initRetrofitApp(Context context, boolean isDebug) {
        // Only the application context is passed on, not the caller's context.
        RxRetrofitApp.init(context.getApplicationContext(), isDebug);
        return this;
    }

    /**
     * Without a stream the client keeps the platform's default trust. Otherwise it trusts only
     * certificate chains anchored at the single certificate read from the stream.
     */
    private void securityOkHttp(OkHttpClient.Builder builder, InputStream crtStream) {
        if (null == crtStream) {
            return;
        }
        try {
            // 构建证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty in-memory keystore; it must run before any entry can be
            // set.
            keyStore.load(null);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            keyStore.setCertificateEntry("okhttp", certificateFactory.generateCertificate(crtStream));
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);


            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, null);
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Hostname checks are left to the platform's default verifier, so the name
                    // must still match the certificate.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }

            };
            // The cast relies on the default trust-manager algorithm returning an X509TrustManager
            // first.
            builder.sslSocketFactory(sc.getSocketFactory(), (X509TrustManager) trustManagers[0])
                    .hostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            // Any failure, such as an unreadable certificate, is only printed. It happens before
            // sslSocketFactory is called, so the builder is left unchanged.
            e.printStackTrace();
        }
    }

}
