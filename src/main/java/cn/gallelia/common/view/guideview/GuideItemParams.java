/*
 * Holds the placement settings for one guide item: an added view, an anchor given either as a rely
 * view or as a rely rectangle, a shape, a layout gravity and offsets. Instances come only from the
 * nested Builder, whose build() copies every field and throws when neither anchor is set. When a
 * rely view is present, rectangles, offsets, radius and id are re-read from that view on every
 * call, so they follow its current screen position. Otherwise they come from the fixed rectangle.
 * Offset getters return the explicit offsets unless both are zero, in which case they derive a
 * top-left position from the gravity and the added view's size.
 */
package cn.gallelia.common.view.guideview;

import android.graphics.RectF;
import android.view.View;

public class GuideItemParams {
  private View mAddView;
  private View mRelyView;
  /**
   * Anchor used only when mRelyView is null; it is the caller's own object, so later edits to it
   * show up in getRelyRectF and getRadius but not in mInitRectF.
   */
  private RectF mRelyRectF;
  private LayoutGravity mLayoutGravity;
  private ViewShape mType = ViewShape.TYPE_RECTANGLE;
  /**
   * X and Y are treated as a pair: both zero means unset and switches the getters to gravity-based
   * placement.
   */
  private int mOffSetX;
  private int mOffSetY;
  private int mViewId;
  /**
   * Size of the added view used to align it inside the anchor; if left at 0, centred gravities
   * return the anchor's centre point rather than a centred top-left corner.
   */
  private int mAddViewWidth;
  private int mAddViewHeight;
  /**
   * Separate RectF with the rely rectangle's bounds, made at build time; stays null when only a
   * rely view was given.
   */
  private RectF mInitRectF;

  public enum ViewShape {
    TYPE_CIRCLE,//圆形
    TYPE_RECTANGLE,//矩形
    TYPE_OVAL//椭圆形
  }

  /**
   * 定义相对位置
   */
  public enum LayoutGravity {
    LEFT, TOP, RIGHT, BOTTOM, CENTER, BOTTOM_LEFT, TOP_LEFT, BOTTOM_RIGHT, TOP_RIGHT
  }

  /**
   * The rely view wins over the rectangle, and a new screen-space RectF is built from it on each
   * call.
   */
  public RectF getRelyRectF() {
    if (mRelyView != null) {
      return getRectF(mRelyView);//获取相对视图的位置
    }
    return mRelyRectF;
  }

  public ViewShape getType() {
    return mType;
  }

  public LayoutGravity getLayoutGravity() {
    return mLayoutGravity;
  }

  /**
   * Example: rely view at screen x=100 with width 200, added view width 50, gravity CENTER gives
   * 100 + (200-50)/2 = 175. If only one offset is non-zero, both are returned as set, so a zero on
   * this axis stays literal.
   */
  public int getOffSetX() {
    if (mOffSetX == 0 && mOffSetY == 0) {//未设置偏移量则根据LayoutGravity计算偏移量
      switch (mLayoutGravity) {
        case LEFT:
        case TOP_LEFT:
        case BOTTOM_LEFT:
          if (mRelyView != null) {
            int loc[] = new int[2];
            mRelyView.getLocationOnScreen(loc);
            return loc[0];
          } else {
            return (int) getInitRectF().left;
          }
        case TOP:
        case BOTTOM:
        case CENTER:
          if (mRelyView != null) {
            int loc[] = new int[2];
            mRelyView.getLocationOnScreen(loc);
            return loc[0] + (mRelyView.getWidth() - mAddViewWidth) / 2;
          } else {
            // The rectangle branch divides as float and truncates once; the view branch uses
            // integer division.
            return (int) (getInitRectF().left + (getInitRectF().right - getInitRectF().left - mAddViewWidth) / 2.0f);
          }
        case RIGHT:
        case TOP_RIGHT:
        case BOTTOM_RIGHT:
          if (mRelyView != null) {
            int loc[] = new int[2];
            mRelyView.getLocationOnScreen(loc);
            return loc[0] + mRelyView.getWidth() - mAddViewWidth;
          } else {
            return (int) (getInitRectF().right - mAddViewWidth);
          }
      }
    }

    return mOffSetX;
  }

  /**
   * Example without a rely view: rectangle top 40, bottom 140, added view height 30, gravity
   * BOTTOM gives 140 - 30 = 110.
   */
  public int getOffSetY() {
    if (mOffSetY == 0 && mOffSetX == 0) {//未设置偏移量则根据LayoutGravity计算偏移量
      switch (mLayoutGravity) {//纵向根据LayoutGravity计算偏移量
        case LEFT:
        case RIGHT:
        case CENTER:
          if (mRelyView != null) {
            int loc[] = new int[2];
            mRelyView.getLocationOnScreen(loc);
            return loc[1] + (mRelyView.getHeight() - mAddViewHeight) / 2;
          } else {
            return (int) (getInitRectF().top + (getInitRectF().bottom - getInitRectF().top - mAddViewHeight) / 2.0f);
          }
        case TOP_LEFT:
        case TOP:
        case TOP_RIGHT:
          if (mRelyView != null) {
            int loc[] = new int[2];
            mRelyView.getLocationOnScreen(loc);
            return loc[1];
          } else {
            return (int) getInitRectF().top;
          }
        case BOTTOM_LEFT:
        case BOTTOM:
        case BOTTOM_RIGHT:
          if (mRelyView != null) {
            int loc[] = new int[2];
            mRelyView.getLocationOnScreen(loc);
            return loc[1] + mRelyView.getHeight() - mAddViewHeight;
          } else {
            return (int) (getInitRectF().bottom - mAddViewHeight);
          }
      }
    }
    return mOffSetY;
  }

  /**
   * Half the shorter side of the anchor, e.g. 120 by 80 gives 40. Without a rely view it reads
   * mRelyRectF directly rather than the build-time copy.
   */
  public int getRadius() {
    if (mRelyView != null) {
      return Math.min(mRelyView.getWidth(), mRelyView.getHeight()) / 2;
    } else {
      return (int) (Math.min(mRelyRectF.right - mRelyRectF.left, mRelyRectF.bottom - mRelyRectF.top) / 2.0f);
    }
  }

  private GuideItemParams(Builder builder) {
    initParams(builder);
  }

  private void initParams(Builder builder) {
    mLayoutGravity = builder.mLayoutGravity;
    mAddView = builder.mAddView;
    mRelyView = builder.mRelyView;
    mType = builder.mType;
    mOffSetX = builder.mOffSetX;
    mOffSetY = builder.mOffSetY;
    mRelyRectF = builder.mRelyRectF;
    mViewId = builder.mViewId;
    mAddViewWidth = builder.mAddViewWidth;
    mAddViewHeight = builder.mAddViewHeight;
    //初始化rectf
    if (mRelyRectF != null) {
      mInitRectF = new RectF(mRelyRectF.left, mRelyRectF.top, mRelyRectF.right, mRelyRectF.bottom);
    }
    // A RuntimeException here is the only validation; an item must have at least one anchor.
    if (mRelyRectF == null && mRelyView == null) {
      throw new RuntimeException("非法参数");
    }
  }

  public View getAddView() {
    return mAddView;
  }

  public RectF getInitRectF() {
    if (mRelyView != null) {
      return getRectF(mRelyView);
    } else {
      return mInitRectF;
    }
  }

  /**
   * Returns null for a null view; bounds are in screen coordinates from getLocationOnScreen plus
   * the view's current size.
   */
  private RectF getRectF(View relyView) {
    RectF rectF = null;
    if (relyView != null) {
      int loc[] = new int[2];
      relyView.getLocationOnScreen(loc);
      rectF = new RectF();
      rectF.left = loc[0];
      rectF.top = loc[1];
      rectF.right = loc[0] + relyView.getWidth();
      rectF.bottom = loc[1] + relyView.getHeight();
    }
    return rectF;
  }

  /**
   * Falls back to the builder's view id, which is 0 if never set.
   */
  public int getId() {
    if (mRelyView != null) {
      return mRelyView.getId();
    } else {
      return mViewId;
    }
  }

  /**
   * 外部介入类
   */
  public static final class Builder {
    private View mAddView;
    private View mRelyView;
    private RectF mRelyRectF;
    /**
     * CENTER by default, so items built without a gravity are centred on their anchor.
     */
    private LayoutGravity mLayoutGravity = LayoutGravity.CENTER;
    private ViewShape mType = ViewShape.TYPE_RECTANGLE;
    private int mOffSetX;
    private int mOffSetY;
    private int mViewId;
    private int mAddViewWidth;
    private int mAddViewHeight;

    public Builder() {
    }

    public Builder setAddViewWidth(int mAddViewWidth) {
      this.mAddViewWidth = mAddViewWidth;
      return this;
    }

    public Builder setAddViewHeight(int mAddViewHeight) {
      this.mAddViewHeight = mAddViewHeight;
      return this;
    }

    public Builder setAddView(View val) {
      mAddView = val;
      return this;
    }

    public Builder setRelyView(View val) {
      mRelyView = val;
      return this;
    }

    public Builder setRelyRectF(RectF val) {
      mRelyRectF = val;
      return this;
    }

    public Builder setLayoutGravity(LayoutGravity val) {
      mLayoutGravity = val;
      return this;
    }

    public Builder setViewShape(ViewShape val) {
      mType = val;
      return this;
    }

    /**
     * Passing (0, 0) behaves as if no offset was given.
     */
    public Builder setOffSet(int x, int y) {
      this.mOffSetX = x;
      this.mOffSetY = y;
      return this;
    }

    public Builder setViewId(int id) {
      this.mViewId = id;
      return this;
    }

    public GuideItemParams build() {
      return new GuideItemParams(this);
    }
  }
}
