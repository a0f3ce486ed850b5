/*
 * Checks the HTTP helpers: HttpTimeException turns a known code into its fixed text, turns an
 * unknown code into "error", and keeps a given string as its message. RetryWhenNetworkException
 * retries a timeout once and then passes the error on.
 */
package cn.dortatro.httpcommon

import cn.dortatro.httpcommon.exception.HttpTimeException
import cn.dortatro.httpcommon.exception.RetryWhenNetworkException
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class HttpCommonTest {
    @Test
    fun httpTimeExceptionNamesItsCode() {
        assertEquals("无数据", HttpTimeException(HttpTimeException.NO_DATA).message)
        // 7 stands for any code without text of its own.
        assertEquals("error", HttpTimeException(7).message)
        assertEquals("超时", HttpTimeException("超时").message)
    }

    @Test
    fun retryWhenNetworkExceptionRetriesTimeoutsThenPassesTheErrorOn() {
        var subscriptions = 0
        val observer = Observable.defer { subscriptions++; Observable.error<String>(SocketTimeoutException()) }
            .retryWhen(RetryWhenNetworkException(1, 1, 1)).test()
        // Waits up to five seconds for the stream to finish before making the assertions.
        observer.awaitDone(5, TimeUnit.SECONDS)
        observer.assertError(SocketTimeoutException::class.java)
        // Two subscriptions are the first attempt and one retry; after the retry the timeout
        // reaches the observer.
        assertEquals(2, subscriptions)
    }
}
