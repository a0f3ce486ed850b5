/*
 * Base for fluent dialog builders; each setter returns this builder cast to the subclass type T.
 * show() builds a new BWDialog and inflates the shared layout as its root. It then adds children
 * in a fixed order: the optional title, the subclass content, then a divider line and the action
 * bar. Finally it attaches the root and applies the cancel flags. Subclasses supply
 * onCreateContent and may restyle the title through onConfigTitleView. The action list persists
 * across show() calls, so each new dialog rebuilds buttons from the same BWAction objects.
 */
package cn.gallelia.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import cn.gallelia.common.R;
import cn.gallelia.utils.PhoneUtils;

import java.util.ArrayList;

/**
 * 提供通过builder模式创建的dialog基类
 * <p>
 * it uses generics so that each setter returns the concrete builder type
 */
public abstract class BWDialogBuilder<T extends BWDialogBuilder> {


    /**
     * Latest dialog built by create(); replaced on each call.
     */
    private BWDialog mDialog;
    private CharSequence mTitle;
    private boolean mCancelable = true;
    private boolean mCancelableOnOutSide = true;
    /**
     * Zero means unset, in which case getContentAreaMaxHeight falls back to 60% of the screen
     * height.
     */
    private int mContentAreaMaxHeight;
    /**
     * Insertion order is the left-to-right button order and the index each listener receives.
     */
    private ArrayList<BWAction> mActionList = new ArrayList<>();
    private Context mContext;

    public BWDialogBuilder(Context context) {
        this.mContext = context;
    }

    public T setTitle(@Nullable CharSequence title) {
        mTitle = title;
        // This cast holds only when T is the subclass itself, as in MessageDialogBuilder.
        return (T) this;
    }


    public T addAction(@NonNull BWAction action) {
        mActionList.add(action);
        return (T) this;
    }

    public T setContentAreaMaxHeight(int contentAreaMaxHeight) {
        mContentAreaMaxHeight = contentAreaMaxHeight;
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return (T) this;
    }

    public T setCancelableOnOutSide(boolean cancelableOnOutSide) {
        mCancelableOnOutSide = cancelableOnOutSide;
        return (T) this;
    }


    public BWDialog show() {
        BWDialog dialog = create();
        dialog.show();
        return dialog;
    }


    /**
     * Title, content and action bar are added in this order, which is their top-to-bottom order in
     * the root.
     */
    private BWDialog create() {
        mDialog = new BWDialog(mContext);
        Context context = mDialog.getContext();
        // Inflated without a parent; the root's size comes from the layout params passed to
        // addContentView.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bw_dialog_layout, null);
        onCreateTitle(mDialog, parent, context);
        onCreateContent(mDialog, parent, context);
        onCreateHandlerBar(mDialog, parent, context);
        mDialog.addContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Set after BWDialog's constructor so the builder's flags replace its defaults of
        // cancelable and cancel-on-outside.
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCancelableOnOutSide);

        return mDialog;
    }


    private void onCreateHandlerBar(final BWDialog dialog, ViewGroup parent, Context context) {
        // With no actions, neither the divider line nor the bar is added.
        if (mActionList.size() == 0) {
            return;
        }
        LinearLayoutCompat handleBar = new LinearLayoutCompat(context);
        handleBar.setGravity(Gravity.CENTER);
        handleBar.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        handleBar.setDividerDrawable(context.getResources().getDrawable(R.drawable.bw_action_divider));
        // Integer division: a 900px dialog with 7 actions gives 128px per button, leaving 4px
        // unused.
        int subWidth = dialog.getDialogWidth() / mActionList.size();
        for (int i = 0; i < mActionList.size(); i++) {
            View subItem = mActionList.get(i).buildActionView(dialog, i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(subWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            handleBar.addView(subItem, layoutParams);
        }

        handleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A 1dp grey line, 10dp below the content, separates the content from the action bar.
        View line = new View(context);
        int lineHeight = PhoneUtils.dip2px(context, 1);

        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        lineLayoutParams.topMargin = PhoneUtils.dip2px(mContext, 10);
        line.setLayoutParams(lineLayoutParams);
        line.setBackgroundColor(Color.parseColor("#E6E6E6"));

        parent.addView(line);
        parent.addView(handleBar);
    }


    private void onCreateTitle(BWDialog dialog, ViewGroup parent, Context context) {
        // A null or empty title adds no view, so the content starts at the top.
        if (TextUtils.isEmpty(mTitle)) {
            return;
        }
        TextView title = new TextView(context);
        title.setText(mTitle);
        title.setGravity(Gravity.CENTER);
        title.getPaint().setFakeBoldText(true);
        title.setTextColor(Color.parseColor("#FF333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int topPadding = PhoneUtils.dip2px(context, 25);
        int leftPadding = PhoneUtils.dip2px(context, 12);
        title.setPadding(leftPadding, topPadding, leftPadding, 0);
        // The hook runs after the default styling, so a subclass's changes win, but before the
        // layout params are set.
        onConfigTitleView(title);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(title);
    }

    protected int getContentAreaMaxHeight() {
        if (mContentAreaMaxHeight == 0) {
            return (int) (PhoneUtils.getScreenHeight(mContext) * 0.6);
        }
        return mContentAreaMaxHeight;
    }


    /**
     * No-op by default; subclasses override it to restyle the title.
     */
    protected void onConfigTitleView(TextView titleView) {
    }


    /**
     * Must add the body view to parent; it is placed between the title and the action bar.
     */
    protected abstract void onCreateContent(BWDialog dialog, ViewGroup parent, Context context);

}
