/*
 * Supplies a retry policy in the shape RxJava's retryWhen expects: each failure is paired with its
 * attempt number. A refused connection or a timeout that is still within the allowed count is
 * answered by a timer, and the delay grows linearly with each attempt. Any other failure, or one
 * past the count, is passed on as an error.
 */
package cn.gallelia.http.exception;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 当网络请求失败，则重新请求。
 */
public class RetryWhenNetworkException implements Function<Observable<? extends Throwable>, Observable<?>> {
    private int count = 3;//重试次数
    private long delay = 3000;//延迟
    private long increaseDelay = 3000;//叠加延迟

    public RetryWhenNetworkException() {
    }

    public RetryWhenNetworkException(int count, long delay) {
        this.count = count;
        this.delay = delay;
    }

    public RetryWhenNetworkException(int count, long delay, long increaseDelay) {
        this.count = count;
        this.delay = delay;
        this.increaseDelay = increaseDelay;
    }

    @Override
    public Observable<?> apply(@NonNull Observable<? extends Throwable> observable) throws Exception {
        // range yields count+1 numbers, 1 through count+1, so the failure numbered count+1 is the
        // first one not retried; with count 0 the very first failure is passed on at once.
        return observable.zipWith(Observable.range(1, count + 1), new BiFunction<Throwable, Integer, Wrapper>() {
            @Override
            public Wrapper apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                return new Wrapper(throwable, integer);

            }
        }).flatMap(new Function<Wrapper, ObservableSource<?>>() {

            @Override
            public ObservableSource<?> apply(@NonNull Wrapper wrapper) throws Exception {
                if ((wrapper.throwable instanceof ConnectException
                        || wrapper.throwable instanceof SocketTimeoutException
                        || wrapper.throwable instanceof TimeoutException)
                        && wrapper.index < count + 1) {//如果超出重试次数也抛出错误，否者默认是会进入onCompleted
                    // The wait grows by increaseDelay per attempt: with the defaults the waits are
                    // 3000, 6000 and 9000 ms, and the fourth failure is passed on as an error.
                    return Observable.timer(delay + (wrapper.index - 1) * increaseDelay, TimeUnit.MILLISECONDS);
                }
                return Observable.error(wrapper.throwable);
            }
        });
    }

    /**
     * Pairs a failure with its 1-based attempt number so the flatMap step can test both together.
     */
    private class Wrapper {
        private int index;
        private Throwable throwable;

        public Wrapper(Throwable throwable, int index) {
            this.index = index;
            this.throwable = throwable;
        }
    }

}
