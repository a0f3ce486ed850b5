package cn.gallelia.http.listener;

/**
 * Callbacks of one HTTP request, handed on by RxSubscriber.
 */
public interface HttpListener<T> {
    void onStart();

    void onNext(T t);

    void onError(Throwable t);

    void onComplete();

    void onCancel();
}
