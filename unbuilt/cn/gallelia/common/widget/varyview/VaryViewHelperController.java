/*
 * Swaps status screens (network error, error, empty and loading) into view through an
 * IVaryViewHelper. Each show method does one of two things. It either inflates R.layout.message or
 * R.layout.loading through the helper and fills in its text and icon, or it takes a view from the
 * caller. Either way the result goes to the helper's showLayout. restore delegates to the helper's
 * restoreView.
 */
package cn.gallelia.common.widget.varyview;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.gallelia.common.R;
import cn.gallelia.utils.StringUtils;

/**
 * 切换布局管理.
 */

public class VaryViewHelperController {
    /**
     * All display work goes through this helper, and the controller keeps no other state.
     */
    private IVaryViewHelper mHelper;

    /**
     * Wraps the given view in a VaryViewHelper, so the view must not be null.
     */
    public VaryViewHelperController(@NonNull View view) {
        this(new VaryViewHelper(view));
    }

    /**
     * Accepts any IVaryViewHelper implementation, so callers can supply their own.
     */
    public VaryViewHelperController(IVaryViewHelper helper) {
        mHelper = helper;
    }

    /**
     * Fills the message layout with the no-network string resource and the network-error icon. A
     * null listener leaves the layout with no click handler.
     */
    public void showNetworkError(View.OnClickListener onClickListener) {
        View layout = mHelper.inflate(R.layout.message);
        ((TextView) layout.findViewById(R.id.message_info)).setText(mHelper.getContext().getResources().getString(R.string.common_no_network_msg));
        ((ImageView) layout.findViewById(R.id.message_icon)).setImageResource(R.mipmap.ic_net_error);
        if (onClickListener != null) layout.setOnClickListener(onClickListener);
        mHelper.showLayout(layout);
    }

    /**
     * Shows the caller's view unchanged, with no text, icon or listener applied.
     */
    public void showNetworkError(View overrideView) {
        mHelper.showLayout(overrideView);
    }

    public void showError(String info, View.OnClickListener onClickListener) {
        View layout = mHelper.inflate(R.layout.message);
        final TextView message = (TextView) layout.findViewById(R.id.message_info);
        // An empty info falls back to a built-in two-part text. The first four characters are
        // coloured #999999 and index 5 to the end is coloured #666666, so index 4 gets no colour
        // span.
        if (StringUtils.isEmpty(info)) {
            SpannableStringBuilder span = new SpannableStringBuilder("网络断了\r\n\r\n请检查手机网络");
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setText(span);
        } else {
            message.setText(info);
        }
        ((ImageView) layout.findViewById(R.id.message_icon)).setImageResource(R.mipmap.ic_net_error);
        if (onClickListener != null) layout.setOnClickListener(onClickListener);
        mHelper.showLayout(layout);
    }

    public void showError(View overrideView) {
        mHelper.showLayout(overrideView);
    }

    /**
     * Uses the caller's message unless it is null or empty. In that case the common_empty_msg
     * string resource is shown instead, alongside the empty icon.
     */
    public void showEmpty(CharSequence message, View.OnClickListener onClickListener) {
        View layout = mHelper.inflate(R.layout.message);
        TextView msg = ((TextView) layout.findViewById(R.id.message_info));
        if (!TextUtils.isEmpty(message)) {
            msg.setText(message);
        } else {
            msg.setText(mHelper.getContext().getResources().getString(R.string.common_empty_msg));
        }
        ((ImageView) layout.findViewById(R.id.message_icon)).setImageResource(R.mipmap.ic_empty);
        if (onClickListener != null) layout.setOnClickListener(onClickListener);
        mHelper.showLayout(layout);
    }

    /**
     * Unlike the other override variants, this one attaches the listener to the supplied view when
     * the listener is not null.
     */
    public void showEmpty(View overrideView, View.OnClickListener onClickListener) {
        if (onClickListener != null) overrideView.setOnClickListener(onClickListener);
        mHelper.showLayout(overrideView);
    }

    public void showLoading(String msg) {
        View layout = mHelper.inflate(R.layout.loading);
        // With no message, loading_msg keeps the text the inflated layout already has.
        if (!TextUtils.isEmpty(msg)) ((TextView) layout.findViewById(R.id.loading_msg)).setText(msg);
        // Routes through the View overload, so both loading paths end in the same showLayout call.
        showLoading(layout);
    }

    public void showLoading(View overrideView) {
        mHelper.showLayout(overrideView);
    }

    public void restore() {
        mHelper.restoreView();
    }
}
