/*
 * Tests HttpManager and ApiClient against a MockWebServer. A GET through ApiClient must carry the
 * auth, params and user-agent headers plus a _ts query parameter. A form POST must merge the
 * builder's body params. A manager rebuilt with newBuilder() must keep its base URL map.
 * RetryWhenNetworkException must retry connect failures but no other error.
 */
package cn.gallelia.http

import org.robolectric.RuntimeEnvironment
import cn.gallelia.android.tv.core.http.ApiClient
import cn.gallelia.http.exception.RetryWhenNetworkException
import cn.gallelia.http.http.HttpManager
import io.reactivex.Observable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import java.net.ConnectException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    /**
     * A Retrofit interface defined for these tests only. mapped() carries a "BaseUrl: other"
     * header, which picks an entry from the manager's base URL map.
     */
    interface FormApi {
        @FormUrlEncoded
        @POST("form")
        fun post(@Field("a") a: String): Observable<String>

        @Headers("BaseUrl: other")
        @GET("mapped")
        fun mapped(): Observable<String>
    }

    /**
     * Each test gets a fresh server, because JUnit creates a new instance of the class per test.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun getCarriesHeaderParamsAndTimestampAndParsesTheAnswer() {
        // The body is a JSON string, so the converter yields k3y without quotes.
        server.enqueue(MockResponse().setBody("\"k3y\""))
        // The three strings after the URL are expected as X-Static-Params, X-Auth-Token and
        // User-Agent, in that order.
        ApiClient.getInstance().init(RuntimeEnvironment.getApplication(), server.url("/").toString(), "p=1", "tok", "UA/1")

        val key = ApiClient.getInstance().service.getKey("L", "C", "V", "K").blockingFirst()

        assertEquals("k3y", key)
        val request = server.takeRequest()
        val url = request.requestUrl!!
        assertEquals("/av/key", url.encodedPath())
        assertEquals("L", url.queryParameter("lesson_id"))
        assertEquals("K", url.queryParameter("key_id"))
        // Only the presence of _ts is checked, because its value changes per request.
        assertNotNull(url.queryParameter("_ts"))
        assertEquals("p=1", request.getHeader("X-Static-Params"))
        assertEquals("tok", request.getHeader("X-Auth-Token"))
        assertEquals("UA/1", request.getHeader("User-Agent"))
    }

    @Test
    fun formPostGetsTheBodyParamsMerged() {
        server.enqueue(MockResponse().setBody("\"ok\""))
        val service = HttpManager.Builder()
            .setBaseUrl(server.url("/").toString())
            .setBodyParams(mapOf("app" to "tv"))
            .build(RuntimeEnvironment.getApplication(), true)
            .getService(FormApi::class.java)

        assertEquals("ok", service.post("1").blockingFirst())

        val request = server.takeRequest()
        // Compared as a set because field order in the body isn't fixed.
        val fields = request.body.readUtf8().split("&").toSet()
        assertEquals(setOf("app=tv", "a=1"), fields)
        // This POST through a plain built manager carries no _ts parameter.
        assertNull(request.requestUrl!!.queryParameter("_ts"))
    }

    @Test
    fun rebuiltManagerKeepsItsBaseUrlMap() {
        // The mapped server answers "other" while the default server answers "default", so the
        // reply shows which one was used.
        val other = MockWebServer().apply { enqueue(MockResponse().setBody("\"other\"")); start() }
        server.enqueue(MockResponse().setBody("\"default\""))
        val manager = HttpManager.Builder()
            .setBaseUrl(server.url("/").toString())
            .setBaseUrlMap(mapOf("other" to other.url("/").toString()))
            .build(RuntimeEnvironment.getApplication(), true)

        // newBuilder() is expected to copy the configuration, including the base URL map.
        val rebuilt = manager.newBuilder().build(RuntimeEnvironment.getApplication(), true)

        assertEquals("other", rebuilt.getService(FormApi::class.java).mapped().blockingFirst())
        other.shutdown()
    }

    @Test
    fun retryWhenNetworkExceptionRetriesConnectFailuresOnly() {
        var subscriptions = 0
        // defer runs its block on every subscription, so subscriptions counts the first attempt
        // plus each retry.
        val connectFailure = Observable.defer { subscriptions++; Observable.error<String>(ConnectException("refused")) }
            .retryWhen(RetryWhenNetworkException(2, 1, 1)).test()
        connectFailure.awaitDone(5, TimeUnit.SECONDS)
        connectFailure.assertError(ConnectException::class.java)
        assertEquals(3, subscriptions)

        subscriptions = 0
        val otherFailure = Observable.defer { subscriptions++; Observable.error<String>(IllegalStateException("bad")) }
            .retryWhen(RetryWhenNetworkException(2, 1, 1)).test()
        otherFailure.awaitDone(5, TimeUnit.SECONDS)
        otherFailure.assertError(IllegalStateException::class.java)
        // Any other error is passed on at once with no retry.
        assertEquals(1, subscriptions)
    }
}
