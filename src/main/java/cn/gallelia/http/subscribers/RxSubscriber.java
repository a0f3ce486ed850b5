/*
 * Adapts an RxJava Observer to an HttpListener: onSubscribe becomes onStart, and each other event
 * is passed straight on. The listener therefore sees the stream's own order: start, then items,
 * then either error or complete.
 */
package cn.gallelia.http.subscribers;

import cn.gallelia.http.listener.HttpListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that hands each event of the request on to its HttpListener.
 */
public class RxSubscriber<T> implements Observer<T> {
    private final HttpListener<T> listener;

    public RxSubscriber(HttpListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        listener.onStart();
    }

    @Override
    public void onNext(T t) {
        listener.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        listener.onError(e);
    }

    @Override
    public void onComplete() {
        listener.onComplete();
    }
}
