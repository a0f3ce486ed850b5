/*
 * Grid layout manager whose vertical scrolling can be switched off at runtime, and whose child
 * layout catches any exception and prints it rather than letting it propagate. setScrollEnabled
 * sets a flag that canScrollVertically combines with the superclass answer.
 */
package com.dortatro.common.utils.recyclerview;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

public class GridLayoutManagerWithoutScroll extends GridLayoutManager {
    /**
     * Starts true, so the manager scrolls like a plain GridLayoutManager until disabled.
     */
    private boolean isScrollEnabled = true;

    public GridLayoutManagerWithoutScroll(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerWithoutScroll(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public GridLayoutManagerWithoutScroll(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public GridLayoutManagerWithoutScroll setScrollEnabled(boolean enabled) {
        isScrollEnabled = enabled;
        return this;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag can only remove vertical scrolling; horizontal scrolling is untouched because
        // canScrollHorizontally is not overridden.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
