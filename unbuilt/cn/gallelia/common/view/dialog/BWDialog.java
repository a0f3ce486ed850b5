/*
 * A centred, dimmed dialog whose width is fixed at construction: 85% of the screen width, capped
 * at 300dp. Builders construct it and attach a content view. The window width, centring and dim
 * are applied in onCreate, once the window exists. MessageDialogBuilder supplies a text body as
 * the content between the builder's title and action bar.
 */
package cn.gallelia.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gallelia.common.R;
import cn.gallelia.utils.PhoneUtils;

public class BWDialog extends Dialog {

    /**
     * Width in pixels, also read by the builder to split the action bar evenly among its buttons.
     */
    private int mDialogWidth;
    private Context mBaseContext;

    int getDialogWidth() {
        return mDialogWidth;
    }

    BWDialog(@NonNull Context context) {
        this(context, R.style.BWDialog);
    }

    BWDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mBaseContext = context;
        init();
    }

    private void init() {
        // Defaults only; the builder overwrites both flags after construction.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Example: a 1080px-wide screen gives 918px; at density 3, 300dp is 900px, so the width
        // becomes 900.
        mDialogWidth = (int) (PhoneUtils.getScreenWidth(mBaseContext) * 0.85f);
        mDialogWidth = Math.min(PhoneUtils.dip2px(mBaseContext, 300), mDialogWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are set here rather than in the constructor, after the base class has
        // created the dialog.
        initDialog();
    }

    private void initDialog() {
        Window window = getWindow();
        // Without a window, the theme's own size and position stay in effect.
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = mDialogWidth;
        params.gravity = Gravity.CENTER;
        // Darkens the content behind the dialog at quarter strength.
        params.dimAmount = 0.25f;
        window.setAttributes(params);
    }

    public static class MessageDialogBuilder extends BWDialogBuilder<MessageDialogBuilder> {
        private CharSequence mMessage;
        /**
         * Text alignment inside the message view; centred unless setGravity is called.
         */
        private int mGravity = Gravity.CENTER;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public CharSequence getMessage() {
            return mMessage;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public MessageDialogBuilder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        @Override
        protected void onCreateContent(BWDialog dialog, ViewGroup parent, Context context) {
            ScrollView sv = new ScrollView(context);
            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setIncludeFontPadding(false);
            tv.setLineSpacing(0, 1.2f);
            int paddingH = PhoneUtils.dip2px(context, 20);
            int paddingV = PhoneUtils.dip2px(context, 15);
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            tv.setGravity(mGravity);
            tv.setTextColor(Color.parseColor("#ff333333"));
            // Caps the text height at the builder's content limit, which defaults to 60% of the
            // screen height.
            tv.setMaxHeight(getContentAreaMaxHeight());
            tv.setText(mMessage);
            sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            // Stretches the text view to fill the scroll view's height when the text is short.
            sv.setFillViewport(true);
            sv.setVerticalScrollBarEnabled(false);
            sv.addView(tv);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.addView(sv, lp);
        }


    }


}
