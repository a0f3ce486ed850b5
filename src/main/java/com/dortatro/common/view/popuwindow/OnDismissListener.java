package com.dortatro.common.view.popuwindow;

import android.widget.PopupWindow;

/**
 * 系统的{@link PopupWindow.OnDismissListener} 增加方法{@link #onBeforeDismiss()}
 */
public abstract class OnDismissListener implements PopupWindow.OnDismissListener {

    /**
     * @return true if do not forbidden onDismiss. false if not allow onDismiss.
     */
    public boolean onBeforeDismiss() {
        // Default allows dismissal. Override and return false to keep the popup open.
        return true;
    }
}
