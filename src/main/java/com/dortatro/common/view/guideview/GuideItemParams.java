/*
 * Describes one item to place on the guide overlay: an anchor given as a live View or a fixed
 * RectF, a gravity, a hole shape and the size of the view to add. The Builder gathers these
 * values, and build() copies them in and rejects an item with neither anchor. Callers then ask
 * getOffSetX and getOffSetY for the screen position of the added view, getInitRectF or
 * getRelyRectF for the anchor bounds, getRadius for a round hole and getId for the item id. With a
 * View anchor each of these re-reads the view's current screen location and size, while a RectF
 * anchor is fixed at build time.
 */
package com.dortatro.common.view.guideview;

import android.graphics.RectF;
import android.view.View;

/**
 *
 * 统一管理想要添加到 GuideView 中的对象
 *
 */
public class GuideItemParams
{

    private ViewShape mType = ViewShape.TYPE_RECTANGLE;
    private LayoutGravity mLayoutGravity ;
    private View mAddView;
    private View mRelyView;
    private int mViewId;
    private int  mOffSetX;
    private int  mOffSetY;
    /**
     * Anchor rectangle exactly as passed to the Builder; getRelyRectF and getRadius read this same
     * object, while placement uses the copy in mInitRectF.
     */
    private RectF mRelyRectF;
    private int mAddViewWidth;
    private int mAddViewHeight;
    /**
     * Copy of mRelyRectF taken in initParams, so later edits to the caller's RectF do not move
     * offsets or click areas; stays null when only a View anchor is set.
     */
    private RectF mInitRectF;

    private GuideItemParams(Builder builder)
    {
        initParams(builder);
    }


    private void initParams(Builder builder)
    {
        mLayoutGravity = builder.mLayoutGravity;
        mAddView       = builder.mAddView;
        mRelyView      = builder.mRelyView;
        mType          = builder.mType;
        mOffSetX       = builder.mOffSetX;
        mOffSetY       = builder.mOffSetY;
        mRelyRectF     = builder.mRelyRectF;
        mViewId        = builder.mViewId;
        mAddViewWidth  = builder.mAddViewWidth;
        mAddViewHeight = builder.mAddViewHeight;

        if(mRelyRectF != null)
            mInitRectF = new RectF(mRelyRectF.left, mRelyRectF.top, mRelyRectF.right,mRelyRectF.bottom);

        // Checked after copying, so every item needs at least one anchor; when both are set, the
        // View wins in every getter that reads an anchor.
        if(mRelyRectF == null && mRelyView == null ) throw new RuntimeException("非法参数");
    }

    /**
     * 获取 相对位置的 RectF
     */
    public RectF getRelyRectF()
    {
        // A View anchor is measured on each call, so the rect follows the view if it has moved
        // since build.
        if (mRelyView != null) return getRectF(mRelyView);
        return mRelyRectF;
    }

    public ViewShape getType()
    {
        return mType;
    }

    public LayoutGravity getLayoutGravity() {
        return mLayoutGravity;
    }

    public int getOffSetX()
    {
        // Any non-zero explicit offset turns off gravity placement on both axes, so setOffSet(0,
        // 0) cannot put an item at the screen origin: it means compute from gravity instead.
        if(mOffSetY != 0 || mOffSetX != 0) return mOffSetX;

        switch (mLayoutGravity)
        {
            case CENTER:
            case TOP:
            case BOTTOM:
            {
                if (mRelyView != null)
                {
                    int [] location = new int[2];
                    mRelyView.getLocationOnScreen(location);
                    // Centres horizontally over the anchor with integer division: anchor at x 100,
                    // width 200, add view 80 wide gives 100 + (200 - 80) / 2 = 160.
                    return location[0] + (mRelyView.getWidth() - mAddViewWidth) / 2;
                }
                // Same centring on the build-time rect in float: left 10, right 110, add view 40
                // wide gives 10 + (100 - 40) / 2 = 40.
                return (int) (getInitRectF().left + (getInitRectF().right - getInitRectF().left - mAddViewWidth) / 2f);
            }
            case LEFT:
            case BOTTOM_LEFT:
            case TOP_LEFT:
                if (mRelyView != null)
                {
                    int [] location = new int[2];
                    mRelyView.getLocationOnScreen(location);
                    // Left edges aligned: the added view starts where the anchor starts.
                    return location[0];
                }
                return (int) getInitRectF().left;
            case RIGHT:
            case BOTTOM_RIGHT:
            case TOP_RIGHT:
                if (mRelyView != null)
                {
                    int [] location = new int[2];
                    mRelyView.getLocationOnScreen(location);
                    // Right edges aligned: anchor at x 100, width 200, add view 80 wide gives 220.
                    return location[0] + mRelyView.getWidth() - mAddViewWidth;
                }
                return (int) (getInitRectF().right - mAddViewWidth);
            default:
                return mOffSetX;
        }
    }

    public int getOffSetY()
    {
        // Same rule as getOffSetX: if either explicit offset is non-zero, it is returned
        // unchanged.
        if(mOffSetY != 0 || mOffSetX != 0) return mOffSetY;

        switch (mLayoutGravity)
        {
            case TOP:
            case TOP_LEFT:
            case TOP_RIGHT:
               if (mRelyView != null)
                {
                    int [] location = new int[2];
                    mRelyView.getLocationOnScreen(location);
                    // Top edges aligned, so TOP places the added view from the anchor's top
                    // downward, not above it.
                    return location[1];
                }
                return (int) getInitRectF().top;
            case BOTTOM:
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                if (mRelyView != null)
                {
                    int [] location = new int[2];
                    mRelyView.getLocationOnScreen(location);
                    // Bottom edges aligned: anchor top 300, height 100, add view 40 high gives 300
                    // + 100 - 40 = 360.
                    return location[1] + mRelyView.getHeight() - mAddViewHeight;
                }
                return (int) (getInitRectF().bottom - mAddViewHeight);
            case LEFT:
            case CENTER:
            case RIGHT:
            {
                if(mRelyView != null)
                {
                    int [] location = new int[2];
                    mRelyView.getLocationOnScreen(location);
                    // Centres vertically: anchor top 300, height 100, add view 40 high gives 300 +
                    // 30 = 330.
                    return location[1] + (mRelyView.getHeight() - mAddViewHeight) / 2;
                }
                return (int) (getInitRectF().top + (getInitRectF().bottom - getInitRectF().top - mAddViewHeight) / 2f);

            }
            default:
                return mOffSetY;
        }
    }

    /**
     * Half the shorter side, so a circle fits the anchor: a 120 by 80 view gives 40.
     */
    public int getRadius()
    {
       if (mRelyView != null)
           return Math.min(mRelyView.getWidth(),mRelyView.getHeight()) / 2;
       // Reads the live mRelyRectF, not the snapshot used for placement.
       return (int) (Math.min(mRelyRectF.right - mRelyRectF.left, mRelyRectF.bottom - mRelyRectF.top) / 2f);
    }


    public View getAddView()
    {
        return mAddView;
    }

    /**
     * Bounds used for placement and for the click hit test in GuideManager.
     */
    public RectF getInitRectF()
    {
        if(mRelyView != null) return getRectF(mRelyView);
        return mInitRectF;
    }

    /**
     * Returns null for a null view; otherwise builds screen coordinates from getLocationOnScreen
     * plus the current width and height, which are 0 before the view is laid out.
     */
    private RectF getRectF(View view)
    {
        RectF rectF = null;

        if(view != null)
        {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            rectF = new RectF();
            rectF.left = location[0];
            rectF.top = location[1];
            rectF.right = location[0] + view.getWidth();
            rectF.bottom = location[1] + view.getHeight();
        }
        return rectF;
    }

    /**
     * Reported to click listeners; with a View anchor this is that view's id and setViewId is
     * ignored, otherwise it is the set id or 0.
     */
    public int getId()
    {
        if(mRelyView !=null) return mRelyView.getId();
        return mViewId;
    }

    /**
     * 弹出控件和相对控件的位置
     */
    public enum LayoutGravity
    {
        //左,上,右,下,中,左下,左上,右下,右上
        LEFT,TOP,RIGHT,BOTTOM,CENTER,BOTTOM_LEFT,TOP_LEFT,BOTTOM_RIGHT,TOP_RIGHT
    }

    /**
     * 空洞的样式
     */
    public enum ViewShape
    {
        //圆形,矩形,椭圆
        TYPE_CIRCLE,TYPE_RECTANGLE,TYPE_OVAL
    }


    /**
     * Setters only store values; nothing is checked until build(). Gravity defaults to CENTER and
     * shape to rectangle. Add-view width and height default to 0, which makes the computed offsets
     * treat the added view as having no size.
     */
    public static final class Builder
    {
        private GuideItemParams.LayoutGravity mLayoutGravity = GuideItemParams.LayoutGravity.CENTER;

        private ViewShape mType = ViewShape.TYPE_RECTANGLE;
        private View mAddView;
        private View mRelyView;
        private int mViewId;
        private int mOffSetX;
        private int mOffSetY;
        private RectF mRelyRectF;
        private int mAddViewWidth;
        private int mAddViewHeight;

        public Builder setAddViewWidth(int addViewWidth)
        {
            this.mAddViewWidth = addViewWidth;
            return this;
        }

        public Builder setAddViewHeight(int addViewHeight)
        {
            this.mAddViewHeight = addViewHeight;
            return this;
        }

        public Builder setAddView(View addView)
        {
            this.mAddView = addView;
            return this;
        }

        public Builder setRelyView(View relyView)
        {
            this.mRelyView = relyView;
            return this;
        }

        public Builder setRelyRectF(RectF relyRectF)
        {
            this.mRelyRectF = relyRectF;
            return this;
        }

        public Builder setLayoutGravity(GuideItemParams.LayoutGravity layoutGravity)
        {
            this.mLayoutGravity = layoutGravity;
            return this;
        }

        public Builder setViewShape(ViewShape viewShape)
        {
            this.mType = viewShape;
            return this;
        }

        /**
         * Both offsets at 0 means gravity placement; see getOffSetX.
         */
        public Builder setOffSet(int offSetX, int offSetY)
        {
            this.mOffSetX = offSetX;
            this.mOffSetY = offSetY;
            return this;
        }

        public Builder setViewId(int viewId) {
            this.mViewId = viewId;
            return this;
        }

        public GuideItemParams build()
        {
           // Throws RuntimeException when neither setRelyView nor setRelyRectF received a non-null
           // value.
           return new GuideItemParams(this);
        }
    }
}
