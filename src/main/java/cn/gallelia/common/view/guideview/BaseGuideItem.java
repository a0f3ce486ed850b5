/*
 * Describes one highlighted spot for GuideView: the window rectangle to cut out of the dim layer,
 * the shape and optional ring drawn around it, a child view placed next to it with pixel offsets,
 * and rectangles where touches may pass through. Values come from a Builder subclass whose build()
 * calls the matching constructor. The constructor copies every builder field, rejects a missing
 * add view, and schedules a one-shot layout callback that records where the add view ends up.
 * GuideView reads these fields while drawing, while placing child views and while filtering
 * touches.
 */
package cn.gallelia.common.view.guideview;

import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnegative;

public abstract class BaseGuideItem {

    public View mAddView;

    /**
     * Hole area in window coordinates; a subclass may fill it later from a layout callback, so it
     * can be null until then.
     */
    public RectF mRelyRectF;
    /**
     * Rectangles, in the guide view's coordinates, where touches are passed on to GuideView's
     * children instead of being swallowed.
     */
    private List<RectF> mTouchWhiteList;

    /**
     * Window bounds of the add view, set only after its first layout; while this is null GuideView
     * skips the item when deciding whether a touch dismisses the guide.
     */
    public RectF mAddViewRectF;

    public ViewShape mViewShape;

    public int mOffSetX;
    public int mOffSetY;

    /**
     * -1 means the radius is derived from the hole; see getRadius.
     */
    public int mRadius;

    @ColorInt
    public int mStrokeColor;
    /**
     * Ring width in pixels; 0 or less draws no ring.
     */
    public int mStrokeSize;

    public BaseGuideItem(Builder builder) {
        this.mAddView = builder.addView;
        this.mRelyRectF = builder.relyRectF;
        this.mViewShape = builder.viewShape;
        this.mOffSetX = builder.offSetX;
        this.mOffSetY = builder.offSetY;
        this.mTouchWhiteList = builder.touchWhiteList;
        this.mRadius = builder.radius;
        this.mStrokeColor = builder.strokeColor;
        this.mStrokeSize = builder.strokeSize;
        checkParams();
        // The listener removes itself on the first layout pass, so the bounds are captured once
        // and later moves of the add view are not tracked.
        if (this.mAddViewRectF == null) {
            mAddView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mAddView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] locations = new int[2];
                    mAddView.getLocationInWindow(locations);
                    mAddViewRectF =
                            new RectF(locations[0], locations[1], locations[0] + mAddView.getWidth(),
                                    locations[1] + mAddView.getHeight());
                }
            });
        }
    }

    /**
     * @Des 外部圆圈半径
     */
    public int getRadius() {
        // An explicit radius, including 0, is used as is; only the builder default -1 falls back
        // to half the shorter side of the hole, e.g. a 200×80 hole gives 40.
        if (mRadius != -1) {
            return mRadius;
        }
        if (mRelyRectF != null) {
            return ((int) (Math.min(mRelyRectF.width(), mRelyRectF.height()) / 2f));
        } else {
            // Without a hole rect the radius becomes 0 after a stack trace is logged, so a circle
            // or rounded corner collapses to nothing.
            new RuntimeException("BaseGuideItem.relyRectF 不能为null").printStackTrace();
        }
        return 0;
    }

    public List<RectF> getTouchWhiteList() {
        return mTouchWhiteList;
    }

    /**
     * Creates the list on first use and skips null; a list handed to the builder is the same
     * object that gets appended to.
     */
    public void addTouchWhiteListRectF(RectF rect) {
        if (mTouchWhiteList == null) {
            mTouchWhiteList = new ArrayList<>();
        }
        if (rect != null) {
            mTouchWhiteList.add(rect);
        }
    }

    public View getAddView() {
        return mAddView;
    }

    public void setAddView(View addView) {
        this.mAddView = addView;
    }

    public RectF getRelyRectF() {
        return mRelyRectF;
    }

    public void setRelyRectF(RectF relyRectF) {
        this.mRelyRectF = relyRectF;
    }

    public RectF getAddViewRectF() {
        return mAddViewRectF;
    }

    public void setAddViewRectF(RectF addViewRectF) {
        this.mAddViewRectF = addViewRectF;
    }

    public ViewShape getViewShape() {
        return mViewShape;
    }

    public void setViewShape(ViewShape viewShape) {
        this.mViewShape = viewShape;
    }

    public int getOffSetX() {
        return mOffSetX;
    }

    public void setOffSetX(int offSetX) {
        this.mOffSetX = offSetX;
    }

    public int getOffSetY() {
        return mOffSetY;
    }

    public void setOffSetY(int offSetY) {
        this.mOffSetY = offSetY;
    }

    public int getStrokeSize() {
        return mStrokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.mStrokeSize = strokeSize;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    /**
     * Throws when the add view is missing; the constructor calls it before the add view is
     * dereferenced.
     */
    public void checkParams() {
        if (mAddView == null) {
            throw new IllegalArgumentException("非法参数... 引导view不能为空");
        }
    }

    public enum ViewShape {
        TYPE_CIRCLE,
        TYPE_RECTANGLE,
        TYPE_OVAL,
        TYPE_ROUND_RECT
    }

    @SuppressWarnings("ALL")
    public static abstract class Builder<T extends BaseGuideItem> {
        private View addView;
        private RectF relyRectF;
        private Paint relyPaint;
        private ViewShape viewShape = ViewShape.TYPE_RECTANGLE;
        private int offSetX;
        private int offSetY;
        /**
         * Default -1 marks the radius as not set.
         */
        private int radius = -1;
        @ColorInt
        public int strokeColor;
        public int strokeSize;
        private List<RectF> touchWhiteList;

        public Builder buildAddView(@NonNull View addView) {
            this.addView = addView;
            return this;
        }

        public Builder buildrelyRectF(@NonNull RectF relyRectF) {
            this.relyRectF = relyRectF;
            return this;
        }

        public Builder buildViewShape(@NonNull ViewShape viewShape) {
            this.viewShape = viewShape;
            return this;
        }

        public Builder buildOffSetX(int offSetX) {
            this.offSetX = offSetX;
            return this;
        }

        public Builder buildOffSetY(int offSetY) {
            this.offSetY = offSetY;
            return this;
        }

        public Builder buildTouchWhiteList(@Nonnegative List<RectF> touchWhiteList) {
            this.touchWhiteList = touchWhiteList;
            return this;
        }

        public Builder buildRelyPaint(Paint relyPaint) {
            this.relyPaint = relyPaint;
            return this;
        }

        public Builder buildRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder buildStrokeSize(int strokeSize) {
            this.strokeSize = strokeSize;
            return this;
        }

        public Builder buildStrokeColor(@ColorInt int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public abstract T build();
    }
}
