/*
 * Lets a horizontally scrolling child, such as a pager, receive sideways drags inside a
 * pull-to-refresh container. The intercept hook stores the touch-down point. On each move it
 * compares horizontal and vertical travel against the system touch slop. Once a drag is judged
 * horizontal, the hook stops intercepting for the rest of that gesture; until then it defers to
 * the base class's refresh interception.
 */
package cn.gallelia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 兼容viewPager的下拉刷新控件。
 *
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Set by the two-argument constructor, which reads it from ViewConfiguration.
     */
    private int mTouchSlop;
    /**
     * True once the current gesture is classified as a horizontal drag; cleared on each down, up
     * or cancel.
     */
    private boolean mIsVpDragger;
    private Float mStartX;
    private Float mStartY;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }


    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The start point is stored per gesture so each later move measures its travel
                // from here.
                this.mStartX = ev.getX();
                this.mStartY = ev.getY();
                this.mIsVpDragger = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // After classification, every later move in the gesture goes straight to the
                // children without re-measuring.
                if (this.mIsVpDragger) {
                    return false;
                } else {
                    float endX = ev.getX();
                    float endY = ev.getY();
                    float distanceX = Math.abs(endX - this.mStartX);
                    float distanceY = Math.abs(endY - this.mStartY);

                    // 判断手势主要方向与是否大于模糊滑动处理界值，横向拖动时交给子控件（如ViewPager）处理
                    if (distanceX > this.mTouchSlop && distanceX > distanceY) {
                        // Example: with a 16px slop, dx 20 and dy 5 counts as horizontal; dx 20
                        // and dy 30 does not.
                        this.mIsVpDragger = true;
                        return false;
                    }
                }
            }
            // A move that is not yet horizontal falls through to here, so the flag is cleared
            // before the base class sees the event.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mIsVpDragger = false;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }


}
