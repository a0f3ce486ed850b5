/*
 * Hangs a GuideView over an activity as a full-screen child of the window's decor view, shifted
 * down by the status-bar height through top padding. show attaches the overlay at most once and
 * refills it with new items, clearItemViews empties it in place, clearView detaches it, and
 * recycler drops the guide view for good.
 */
package cn.gallelia.common.view.guideview;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.gallelia.utils.PhoneUtils;

public class GuideManager {

    private GuideView mGuideView;
    private FrameLayout mDecorView;

    /**
     * Fixed id used to detect whether the overlay is already attached to the decor view.
     */
    private static final int sGuideViewId = 0x7fffffff;

    public GuideManager(Activity activity, @NonNull GuideView guideView) {
        if (activity == null) {
            throw new RuntimeException("参数不能为null");
        }
        mDecorView = (FrameLayout) activity.getWindow().getDecorView();
        mGuideView = guideView;
        mGuideView.setPadding(0, PhoneUtils.getStatusBarHeight(activity), 0, 0);
    }

    public void show(BaseGuideItem... items) {
        if (mDecorView.findViewById(sGuideViewId) == null) {
            mGuideView.setId(sGuideViewId);
            mDecorView.addView(mGuideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Old add views are removed first so children of the previous items do not remain next to
        // the new holes.
        mGuideView.removeAllViews();
        mGuideView.show(items);
    }

    public void clearItemViews() {
        if (mGuideView != null) {
            mGuideView.clearData();
            mGuideView.removeAllViews();
            mDecorView.invalidate();
        }
    }

    /**
     * 清除引导layer
     */
    public void clearView() {
        if (mGuideView != null) {
            mGuideView.clearData();
        }
        if (mDecorView != null) {
            mDecorView.removeView(mGuideView);
        }
    }

    public GuideView getGuideView() {
        return mGuideView;
    }

    /**
     * Call last: after this, show would dereference a null guide view.
     */
    public void recycler() {
        mGuideView.setOnKeyListener(null);
        mGuideView.setOnTouchListener(null);
        mGuideView = null;
    }
}
