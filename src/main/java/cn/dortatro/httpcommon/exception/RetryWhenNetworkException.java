/*
 * Supplies the notification handler shaped for RxJava's retryWhen. Each upstream error is paired
 * with an attempt number. A connect, socket-timeout or timeout failure within the allowed count is
 * answered with a delayed signal, which resubscribes the source. Any other error, or one arriving
 * after the retries are used up, is passed on as the terminal error. The wait grows linearly with
 * each attempt.
 */
package cn.dortatro.httpcommon.exception;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 网络异常时的重试处理
 */

public class RetryWhenNetworkException implements Function<Observable<? extends Throwable>, Observable<?>> {

    // 需要重试的次数
    private int count = 3;
    // 延迟等待的时间
    private long delay = 3000;
    // 延迟等待的叠增时间
    private long increaseDelay = 3000;

    /**
     * Defaults are 3 retries, a 3000 ms first wait and 3000 ms more per retry.
     */
    public RetryWhenNetworkException() {}

    /**
     * increaseDelay keeps its 3000 ms default here.
     */
    public RetryWhenNetworkException(int count, long delay) {
        this.count = count;
        this.delay = delay;
    }

    public RetryWhenNetworkException(int count, long delay, long increaseDelay) {
        this.count = count;
        this.delay = delay;
        this.increaseDelay = increaseDelay;
    }
    /**
     *
     * @param observable 上游
     * @return 下游，只要接受到onError，这个Observable就会继续执行retryWhen，如果返回值不是一个Error，事件传递终止
     *
     */
    @Override
    public Observable<?> apply(@NonNull Observable<? extends Throwable> observable) throws Exception {
        // range(1, count + 1) yields 1..count+1. The extra slot lets the (count+1)-th error still
        // be zipped and rethrown below; otherwise the range would end, the zip would complete and
        // retryWhen would complete quietly instead of failing.
        return observable.zipWith(Observable.range(1, count + 1),
                new BiFunction<Throwable, Integer, Wrapper>() {
                    @Override
                    public Wrapper apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception{
                        return new Wrapper(throwable, integer);
                    }
                }
        ).flatMap(new Function<Wrapper, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@NonNull Wrapper wrapper) throws Exception{
                if ((wrapper.throwable instanceof ConnectException
                        || wrapper.throwable instanceof SocketTimeoutException
                        || wrapper.throwable instanceof TimeoutException)
                        && (wrapper.index < count + 1)) {   // 如果超出重试次数也抛出错误，否则默认是会进入onCompleted
                    // Worked example with the defaults 3000/3000: attempts 1, 2 and 3 wait 3000,
                    // 6000 and 9000 ms. A fourth error has index 4, which is not below 4, so it is
                    // rethrown.
                    return Observable.timer(delay + (wrapper.index - 1) * increaseDelay, TimeUnit.MILLISECONDS);
                }
                return Observable.error(wrapper.throwable);
            }
        });
    }

    // 异常与对应的重试序号
    private class Wrapper {
        private int index;
        private Throwable throwable;

        public Wrapper(Throwable throwable, int index) {
            this.index = index;
            this.throwable = throwable;
        }
    }
}
