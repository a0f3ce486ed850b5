/*
 * A reusable alert dialog fragment. Builder collects the title, tip text, id, a single-button
 * flag, cancelability, ok-button text and cancel color, and build passes them through newInstance
 * into the fragment's argument Bundle. onCreate reads them back into fields, onCreateView inflates
 * the layout and applies them, and onStart dims the window behind the dialog. Button clicks and
 * cancels forward id_2 to the DialogClickListener. showDialog shows the fragment under a tag made
 * from the class name and id_2, and skips the show if a fragment with that tag is already
 * registered.
 */
package com.dortatro.common.view.popuwindow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dortatro.utils.ViewUtils;

import com.dortatro.common.R;

/**
 * 通用的对话框
 */
public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {

    private String title;
    private String tips;
    /**
     * Caller-chosen identifier, read from the "fgId" argument; it is passed back in every listener
     * callback and appended to the show tag.
     */
    private int id_2;
    /**
     * When true, the cancel button is hidden so only the ok button remains.
     */
    private boolean isSuccess;
    /**
     * Passed to setCancelable, so it controls both back-press and outside-touch cancelling.
     */
    private boolean isTouchOutside;
    private String btOkInfo;
    /**
     * 取消按钮的颜色
     */
    private int mCancelColor;
    /**
     * Set through setClickListener or Builder.build and kept only in this field, not in the
     * argument Bundle.
     */
    private DialogClickListener mClickListener;
    /**
     * Argument key for the cancel color; a stored value of 0 means the layout's own color is kept.
     */
    private static final String CANCEL_COLOR = "cancel_color";

    /**
     *
     * @param title 题目没有则默认不显示@see {@link ViewUtils#goneView(View)}
     * @param tip 提示语
     * @param fgId 标识符
     * @param state true:只显示确定按钮 false:两个按钮都显示
     * @param touchOutside 点击空白地方弹框是否会隐藏
     * @param btOkInfo 自定义ok按钮的信息
     * @param cancelColor 取消按钮的颜色如果不设置则为系统的默认颜色值
     */
    private static CommonDialogFragment newInstance( String title, String tip,
                                                    int fgId, boolean state, boolean touchOutside, String btOkInfo,
                                                    int cancelColor) {
        CommonDialogFragment dialogFragment = new CommonDialogFragment();
        // Keys written here must match the keys read in onCreate; the Bundle is what the framework
        // keeps when it recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("tip", tip);
        bundle.putInt("fgId", fgId);
        bundle.putBoolean("state", state);
        bundle.putString("btOkInfo", btOkInfo);
        bundle.putBoolean("isTouchOutside", touchOutside);
        bundle.putInt(CANCEL_COLOR, cancelColor);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = this;
        // Precondition: the instance must come from newInstance (via Builder), otherwise
        // getArguments returns null and the reads below throw.
        Bundle bundle = fragment.getArguments();
        title = bundle.getString("title");
        tips = bundle.getString("tip");
        id_2 = bundle.getInt("fgId");
        isSuccess = bundle.getBoolean("state");
        isTouchOutside = bundle.getBoolean("isTouchOutside");
        btOkInfo = bundle.getString("btOkInfo");
        // getInt yields 0 when the key is missing, which onCreateView treats as "no custom color".
        mCancelColor = bundle.getInt(CANCEL_COLOR);

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims whatever is behind the dialog to a quarter of full dimming.
        windowParams.dimAmount = 0.25f; //设置背景透明度
        window.setAttributes(windowParams);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be removed before content is attached, so this step runs first.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getDialog().getWindow() != null) {
            // Color 0 is fully transparent, so only the inflated layout's own background is
            // visible.
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        Fragment fragment = this;
        // attachToRoot is false because the DialogFragment installs the returned view in the
        // dialog itself.
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.dialog_alert, container, false);
        TextView textView = view.findViewById(R.id.bt_ok);
        textView.setOnClickListener(this);
        TextView textView1 = view.findViewById(R.id.bt_cancel);
        textView1.setOnClickListener(this);
        if(isSuccess){
           ViewUtils.goneView(textView1);
        }
        // For example, a value of 0 skips this step and the button keeps the layout's text color.
        if (mCancelColor != 0) {
            textView1.setTextColor(mCancelColor);
        }
        TextView textView2 = view.findViewById(R.id.bw_tv_tips);
        textView2.setText(tips);
        TextView alertTitle = view.findViewById(R.id.tv_alert_title);
        // Only null hides the title; an empty string still shows an empty title view.
        if(title == null) {
            ViewUtils.goneView(alertTitle);
        }else {
            ViewUtils.showView(alertTitle);
            alertTitle.setText(title);
        }
        // Null or empty text keeps the ok button's layout default.
        if (!TextUtils.isEmpty(btOkInfo)) {
            textView.setText(btOkInfo);
        }
        setCancelable(isTouchOutside);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Either button reports id_2, and every click then dismisses; dismissAllowingStateLoss
        // does not throw if state was already saved.
        final int id = v.getId();
        if (id == R.id.bt_ok) {
            if (mClickListener != null) {
                mClickListener.BtOkClick(id_2);
            }
        } else if (id == R.id.bt_cancel) {
            if (mClickListener != null) {
                mClickListener.cancelClick(id_2);
            }
        }
        dismissAllowingStateLoss();
    }

    public void setClickListener(DialogClickListener dialogClick) {
        mClickListener = dialogClick;
    }

    /**
     * show dialog
     *
     * @param fragmentManager the fragmentManager we can pass via activity
     */
    public CommonDialogFragment showDialog(FragmentManager fragmentManager) {
        // The tag is the simple class name with the current value of id_2 appended.
        String simplename = this.getClass().getSimpleName() + id_2;
        try {
            // A dialog already on screen, or a fragment already registered under the same tag,
            // prevents a duplicate show.
            if (isShowing()) {
                return this;
            } else {
                Fragment fragment = fragmentManager.findFragmentByTag(simplename);
                if (fragment != null) {
                    return this;
                } else {
                    show(fragmentManager, simplename);
                }
            }
        } catch (Exception e) {
            // Failures from show are only printed; this is returned in all cases, so calls can be
            // chained.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns false before the dialog has been created.
     */
    protected boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * dismiss dialog
     */
    public void dismissDialog() {
        try {
            // Does nothing unless the fragment is currently visible.
            if (!isVisible()) {
                return;
            }
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mClickListener != null) {
            mClickListener.cancelClick(id_2);
        }
    }

    public interface DialogClickListener {
        void BtOkClick(int id);

        void cancelClick(int id);
    }

    /**
     * Valid only after onCreateView has produced the view; getView returns null before that.
     */
    public TextView getBtOk() {
        return getView().findViewById(R.id.bt_ok);
    }

    public TextView getBtCancel() {
        return getView().findViewById(R.id.bt_cancel);
    }

    /**
     * Defaults: touch-outside cancelling on, both buttons shown, id 0, no title, no custom ok
     * text, and cancel color 0.
     */
    public static class Builder {

        private String title;
        private String tips;
        /**
         * 当软件界面存在多个对话框可以用此区分
         */
        private int id;
        private boolean isSuccess;
        /**
         * 点击对话框的空白部分对话框可否消失
         */
        private boolean isTouchOutside = true;
        /**
         * 自定义ok按钮的信息
         */
        private String btOkStr;
        /**
         * 点击事件的监听
         */
        private DialogClickListener mDialogClickListener;

        private int cancelColor;

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /**
         * 是否成功
         *
         * @param success true:只显示确定按钮 false:两个按钮都显示
         */
        public Builder setSuccess(boolean success) {
            isSuccess = success;
            return this;
        }

        /**
         * 设置题目，不设置则默认不显示@see {@link ViewUtils#goneView(View)}
         * @param title 题目
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置提示字符串
         * @param tips 提示字符串
         */
        public Builder setTips(String tips) {
            this.tips = tips;
            return this;
        }

        /**
         * 点击空白弹框是否隐藏
         * @param touchOutside 点击空白地方弹框是否会隐藏
         */
        public Builder setTouchOutside(boolean touchOutside) {
            isTouchOutside = touchOutside;
            return this;
        }

        /**
         * 设置ok按钮的信息
         * @param btOkStr 提示信息
         */
        public Builder setBtOkStr(String btOkStr) {
            this.btOkStr = btOkStr;
            return this;
        }

        /**
         * 设置当软件界面存在多个对话框可以用之区分
         * @param id 标识符
         */
        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setDialogClickListener(DialogClickListener dialogClickListener) {
            this.mDialogClickListener = dialogClickListener;
            return this;
        }

        public CommonDialogFragment build() {
            // Each Builder field maps one-to-one onto a newInstance parameter, and the listener is
            // attached afterwards because it cannot go into the Bundle.
            CommonDialogFragment commonDialogFragment = newInstance(title, tips, id, isSuccess, isTouchOutside, btOkStr,cancelColor);
            if (mDialogClickListener != null) {
                commonDialogFragment.setClickListener(mDialogClickListener);
            }
            return commonDialogFragment;
        }

    }


}
