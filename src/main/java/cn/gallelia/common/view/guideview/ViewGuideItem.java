/*
 * Guide item whose hole follows another view, the rely view: its window bounds become the hole
 * rectangle, replacing any rect given to the builder. If the rely view reports a window position
 * of (0, 0) it is treated as not yet laid out, and the bounds come from a one-shot layout
 * callback, so the hole rect stays unset or stale until that layout happens.
 */
package cn.gallelia.common.view.guideview;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewGuideItem extends BaseGuideItem {

    private View mRelyView;

    private ViewGuideItem(ViewGuideBuilder builder) {
        super(builder);
        this.mRelyView = builder.relyView;
        if (mRelyView == null) {
            throw new IllegalArgumentException("非法参数... 依赖view不能为空");
        }

        checkParams();

        int[] locations = new int[2];
        mRelyView.getLocationInWindow(locations);

        // A view really placed at the window origin also takes this path and gets its rect after
        // the next layout pass.
        if (locations[0] == 0 && locations[1] == 0) {
            mRelyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mRelyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] locations = new int[2];
                    mRelyView.getLocationInWindow(locations);
                    mRelyRectF =
                            new RectF(locations[0], locations[1], locations[0] + mRelyView.getWidth(),
                                    locations[1] + mRelyView.getHeight());
                }
            });
        } else {
            mRelyRectF =
                    new RectF(locations[0], locations[1], locations[0] + mRelyView.getWidth(),
                            locations[1] + mRelyView.getHeight());
        }
    }

    public static class ViewGuideBuilder extends Builder<ViewGuideItem> {
        private View relyView;

        /**
         * Returns the subclass builder, so call it before the base setters, which return the raw
         * Builder and lose this method.
         */
        public ViewGuideBuilder buildRelyView(View relyView) {
            this.relyView = relyView;
            return this;
        }

        @Override
        public ViewGuideItem build() {
            return new ViewGuideItem(this);
        }
    }
}
