/*
 * Describes one button of a dialog's action bar: a label, a role that picks the text colour, and a
 * click listener. The builder calls buildActionView once per action with its position. That call
 * creates a borderless, centred Button, colours it by role, and routes clicks to the listener with
 * the dialog and that index. Colour setters take effect only if called before buildActionView,
 * because the colour is read when the button is generated.
 */
package cn.gallelia.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import cn.gallelia.utils.PhoneUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BWAction {
    public static final int ACTION_PROP_POSITIVE = 0;
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    /**
     * Limits prop arguments to the three constants during lint only; source retention means
     * nothing is checked at runtime.
     */
    @IntDef(value = {ACTION_PROP_POSITIVE, ACTION_PROP_NEUTRAL, ACTION_PROP_NEGATIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Prop {
    }

    private Context mContext;
    /**
     * Holds the button from the latest buildActionView call; the click handler reads its enabled
     * state.
     */
    private Button mButton;
    private CharSequence mStr;
    private int mActionProp;
    private ActionListener mOnClickListener;
    /**
     * Default text colours per role; the setters below replace them.
     */
    private int mNegativeTVColor = Color.parseColor("#FF999999");
    private int mPositiveTVColor = Color.parseColor("#FFFF5E4C");
    private int mNeutralTVColor = Color.parseColor("#22C9E3");


    public BWAction(Context context, @StringRes int actionRes, @Prop int prop, ActionListener listener) {
        this.mContext = context;
        mStr = context.getResources().getString(actionRes);
        mActionProp = prop;
        mOnClickListener = listener;
    }

    public BWAction(Context context, CharSequence action, @Prop int prop, ActionListener listener) {
        this.mContext = context;
        mStr = action;
        mActionProp = prop;
        mOnClickListener = listener;
    }

    public BWAction setNegativeTVColor(int negativeTVColor) {
        mNegativeTVColor = negativeTVColor;
        return this;
    }

    public BWAction setPositiveTVColor(int positiveTVColor) {
        mPositiveTVColor = positiveTVColor;
        return this;
    }

    public BWAction setNeutralTVColor(int neutralTVColor) {
        mNeutralTVColor = neutralTVColor;
        return this;
    }

    /**
     * The index is this action's position in the bar, passed back to the listener so one listener
     * can tell several buttons apart.
     */
    View buildActionView(final BWDialog dialog, final int index) {
        mButton = generateActionButton(dialog.getContext(), mStr);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when there is no listener or when the button has been
                // disabled.
                if (null != mOnClickListener && mButton.isEnabled()) {
                    mOnClickListener.onClick(dialog, index);
                }
            }
        });

        return mButton;
    }

    /**
     * The parameter shadows the mContext field, so the dialog's context is the one used here.
     */
    private Button generateActionButton(Context mContext, CharSequence action) {
        Button button = new Button(mContext);
        button.setBackground(null);//取消默认点击效果
        // 14dp is converted to pixels and applied on all four sides.
        int padding = PhoneUtils.dip2px(mContext, 14);
        button.setPadding(padding, padding, padding, padding);
        button.setText(action);
        button.setClickable(true);
        button.setEnabled(true);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A prop outside the three constants leaves the platform's default text colour.
        if (mActionProp == ACTION_PROP_POSITIVE) {
            button.setTextColor(mPositiveTVColor);
        } else if (mActionProp == ACTION_PROP_NEUTRAL) {
            button.setTextColor(mNeutralTVColor);
        } else if (mActionProp == ACTION_PROP_NEGATIVE) {
            button.setTextColor(mNegativeTVColor);
        }
        return button;
    }

    public interface ActionListener {
        void onClick(BWDialog dialog, int itemIndex);
    }
}
