/*
 * Base HttpManager listener whose only default behaviour is error handling. onError logs the
 * throwable, maps it through ApiExceptions and shows the resulting message as a short toast.
 * Start, complete and cancel do nothing, and subclasses supply onNext.
 */
package cn.gallelia.android.tv.core.http;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cn.gallelia.http.listener.HttpListener;
import cn.gallelia.utils.ToastUtil;

import java.lang.ref.SoftReference;

public abstract class SafeHttpListener<T> implements HttpListener<T> {

    protected SoftReference<FragmentActivity> activityRef;

    public SafeHttpListener() {
        this(null);
    }

    /**
     * Only a FragmentActivity is kept, and only through a soft reference. Any other context, or
     * null, leaves activityRef null, which suppresses the toast.
     */
    public SafeHttpListener(Context context) {
        if (context != null && context instanceof FragmentActivity) {
            this.activityRef = new SoftReference<>((FragmentActivity) context);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(Throwable t) {
        if (t != null) {
            t.printStackTrace();
            final Throwable e = ApiExceptions.toApiException(t);
            // The toast appears only when onError runs on the main thread. On any other thread the
            // error is only printed.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                if (activityRef != null && activityRef.get() != null) {
                    ToastUtil.showShortToast(activityRef.get(), e.getMessage());
                }
            }
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCancel() {

    }
}
