/*
 * Shows a confirm dialog whose title, message, OK label, cancel colour, id and flags travel in the
 * fragment arguments, written by the private factory and read back in onCreate, so they come back
 * when the fragment is recreated. The Builder gathers the options, calls the factory and attaches
 * the click listener, which is kept in a field only, not in the arguments. onCreateView inflates
 * the layout and applies the options, onStart dims what lies behind, and a button click or a
 * cancel reports the dialog id to the listener. showDialog adds the fragment under an id-based tag
 * and dismissDialog removes it.
 */
package cn.gallelia.common.view.popuwindow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.gallelia.common.R;
import cn.gallelia.utils.ViewUtils;

public class CommonDialogFragment extends DialogFragment implements View.OnClickListener {
    private String title;
    private String tips;
    /**
     * Id handed back in every listener callback so one listener can tell several dialogs apart; it
     * is also part of the tag in showDialog.
     */
    private int fragmentId;
    /**
     * When true only the OK button is shown.
     */
    private boolean isSuccess;
    private boolean isTouchOutside;
    private DialogClickListener mClickListener;
    private String btOkInfo;
    private static final String CANCEL_COLOR = "cancel_color";
    /**
     * Zero means the layout's own colour is kept; because 0 is also the int for fully transparent,
     * that colour cannot be chosen.
     */
    private int mCancelColor;

    /**
     * Only the Builder calls this; each key here must match the one read in onCreate.
     */
    private static CommonDialogFragment newInstance(String title, String tip, int fgId, boolean state, boolean isTouchOutside, String btOkInfo, int cancelColor) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("tip", tip);
        bundle.putInt("fgId", fgId);
        bundle.putBoolean("state", state);
        bundle.putString("btOkInfo", btOkInfo);
        bundle.putBoolean("isTouchOutside", isTouchOutside);
        bundle.putInt(CANCEL_COLOR, cancelColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; a missing key reads back as null, 0
        // or false.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        tips = bundle.getString("tip");
        fragmentId = bundle.getInt("fgId");
        isSuccess = bundle.getBoolean("state");
        isTouchOutside = bundle.getBoolean("isTouchOutside");
        btOkInfo = bundle.getString("btOkInfo");
        mCancelColor = bundle.getInt(CANCEL_COLOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //调整亮度
        params.dimAmount = 0.25f;
        window.setAttributes(params);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // This must run before the dialog receives its content, which DialogFragment sets from the
        // view returned below.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);       //去除dialog默认的title
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));   //设置背景为透明色
        }
        View custView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert, container, false);
        TextView btOk_Only = custView.findViewById(R.id.bt_ok);
        btOk_Only.setOnClickListener(this);
        TextView btCancel = custView.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(this);
        // With isSuccess set the cancel button is gone, leaving OK as the only button.
        if (isSuccess) {
            ViewUtils.goneView(btCancel);
        }
        if (mCancelColor != 0) {
            btCancel.setTextColor(mCancelColor);
        }
        TextView tips_tv = custView.findViewById(R.id.bw_tv_tips);
        tips_tv.setText(tips);
        TextView tvTitle = custView.findViewById(R.id.tv_alert_title);
        // Only null hides the title; an empty string keeps an empty title row visible.
        if (title == null) {
            ViewUtils.goneView(tvTitle);
        } else {
            ViewUtils.showView(tvTitle);
            tvTitle.setText(title);
        }
        // Null or empty keeps the label from the layout.
        if (!TextUtils.isEmpty(btOkInfo)) {
            btOk_Only.setText(btOkInfo);
        }
        // setCancelable governs both the back key and a touch outside, so this one flag decides
        // both.
        setCancelable(isTouchOutside);
        return custView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons report fragmentId and then close the dialog whether or not a listener is
        // set.
        int id = v.getId();
        if (id == R.id.bt_ok) {
            if (mClickListener != null) {
                mClickListener.BtOkClick(fragmentId);
            }
        } else if (id == R.id.bt_cancel) {
            if (mClickListener != null) {
                mClickListener.cancelClick(fragmentId);
            }
        }
        // Allowing state loss lets the click close the dialog even after the host has saved its
        // state, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    public void setClickListener(DialogClickListener clickListener) {
        mClickListener = clickListener;
    }

    public CommonDialogFragment showDialog(FragmentManager fm) {
        // The tag includes the id, so two dialogs with the same id are never added to the same
        // manager. For example, id 3 gives "CommonDialogFragment3".
        // fragmentId is read in onCreate, after this runs, so the id comes from the arguments.
        String dialogTag = getClass().getSimpleName() + getArguments().getInt("fgId");
        try {
            // If the dialog is already showing, or a fragment already sits under the same tag,
            // nothing new is added; the same instance is returned either way so calls can be
            // chained.
            if (isShowing()) {
                return this;
            }
            Fragment oldDialog = fm.findFragmentByTag(dialogTag);
            if (oldDialog != null) {
                return this;
            }
            this.show(fm, dialogTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    protected boolean isShowing() {
        Dialog dialog = getDialog();
        // False before the dialog is created or after it is gone.
        return dialog != null && dialog.isShowing();
    }


    public void dismissDialog() {
        try {
            // Does nothing when the fragment is not added or not shown, so a second call is
            // harmless.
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
        // Runs when the back key or an outside touch cancels the dialog; the cancel button goes
        // through onClick and dismissal instead, which does not call onCancel, so each path
        // reports cancelClick once.
        super.onCancel(dialog);
        if (mClickListener != null) {
            mClickListener.cancelClick(fragmentId);
        }

    }

    public TextView getBtOk() {
        // getView is non-null only between onCreateView and onDestroyView, so both getters must be
        // called while the view exists.
        return getView().findViewById(R.id.bt_ok);
    }

    public TextView getBtCancel() {
        return getView().findViewById(R.id.bt_cancel);
    }

    public interface DialogClickListener {
        //点击确定
        void BtOkClick(int id);

        void cancelClick(int id);
    }

    public static class Builder {
        private String title;
        private String tips;
        private boolean isSuccess;
        /**
         * Defaults to true, so the dialog closes on back or outside touch unless turned off.
         */
        private boolean isTouchOutside = true;
        private DialogClickListener mDialogClickListener;
        /**
         * Defaults to 0, giving the tag "CommonDialogFragment0" in showDialog.
         */
        private int id;
        private String btOkStr;
        private int cancelColor;

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setSuccess(boolean success) {
            isSuccess = success;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTips(String tips) {
            this.tips = tips;
            return this;
        }

        public Builder setTouchOutside(boolean touchOutside) {
            this.isTouchOutside = touchOutside;
            return this;
        }

        public Builder setBtOkStr(String btOkStr) {
            this.btOkStr = btOkStr;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setDialogClickListener(DialogClickListener dialogClickListener) {
            this.mDialogClickListener = dialogClickListener;
            return this;
        }

        public CommonDialogFragment build() {
            CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(title, tips, id, isSuccess, isTouchOutside, btOkStr, cancelColor);
            // The listener is set on the instance rather than stored in the arguments; when none
            // is given every callback is skipped.
            if (mDialogClickListener != null) {
                commonDialogFragment.setClickListener(mDialogClickListener);
            }
            return commonDialogFragment;
        }
    }
}
