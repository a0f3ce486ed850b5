/*
 * Shows messages through one shared Toast built from a custom layout. Each show updates the text
 * and duration of that same Toast and shows it again. cancel discards the Toast so that the next
 * show builds a fresh one.
 */
package cn.gallelia.android.tv.parser;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallelia.android.widget.toast.R;

/**
 * Toast统一管理类
 */

public class Toaster {

    private static Toast toast = null;
    private static boolean pendingCancel = false;

    public static void showShort(Context mContext, CharSequence message, int gravity) {
        show(mContext, message, Toast.LENGTH_SHORT, gravity);
    }

    public static void showLong(Context mContext, CharSequence message, int gravity) {
        show(mContext, message, Toast.LENGTH_LONG, gravity);
    }

    /**
     * Null or empty messages are ignored. Gravity is applied only when the Toast is created, so
     * the gravity of later calls has no effect until cancel clears it.
     */
    private static void show(Context mContext, CharSequence message, int duration, int gravity) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (pendingCancel) {
            cancel();
        }
        if (toast == null) {
            // The shared Toast outlives any activity, so it holds the application context.
            toast = new Toast(mContext.getApplicationContext());
            View view = View.inflate(mContext.getApplicationContext(), R.layout.flextoast, null);
            toast.setView(view);
            toast.setGravity(gravity, 0, 0);
        }
        View toastView = toast.getView();
        if (toastView == null) {
            return;
        }
        // The layout must contain a TextView with id tv; without it nothing is shown.
        TextView textView = toastView.findViewById(R.id.tv);
        if (textView == null) {
            return;
        }
        textView.setText(message);
        toast.setDuration(duration);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

}
