package cn.dortatro.httpcommon.exception;

import io.reactivex.annotations.NonNull;
import io.reactivex.b.c;
import io.reactivex.b.h;
import io.reactivex.k;
import io.reactivex.o;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 网络异常时的重试处理
 */

public class RetryWhenNetworkException implements h<k<? extends Throwable>, k<?>> {

    // 需要重试的次数
    private int count = 3;
    // 延迟等待的时间
    private long delay = 3000;
    // 延迟等待的叠增时间
    private long increaseDelay = 3000;

    public RetryWhenNetworkException() {}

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
    public k<?> apply(@NonNull k<? extends Throwable> observable) throws Exception {
        return observable.zipWith(k.range(1, count + 1),
                new c<Throwable, Integer, Wrapper>() {
                    @Override
                    public Wrapper apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception{
                        return new Wrapper(throwable, integer);
                    }
                }
        ).flatMap(new h<Wrapper, o<?>>() {
            @Override
            public o<?> apply(@NonNull Wrapper wrapper) throws Exception{
                if ((wrapper.throwable instanceof ConnectException
                        || wrapper.throwable instanceof SocketTimeoutException
                        || wrapper.throwable instanceof TimeoutException)
                        && (wrapper.index < count + 1)) {   // 如果超出重试次数也抛出错误，否则默认是会进入onCompleted
                    return k.timer(delay + (wrapper.index - 1) * increaseDelay, TimeUnit.MILLISECONDS);
                }
                return k.error(wrapper.throwable);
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
