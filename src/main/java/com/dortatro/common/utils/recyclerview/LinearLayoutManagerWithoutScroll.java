/*
 * Linear layout manager with a vertical-scroll switch that can be set through a constructor or
 * later through setScrollEnabled. canScrollVertically reads the flag on each call, so a change
 * takes effect the next time RecyclerView asks.
 */
package com.dortatro.common.utils.recyclerview;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可禁用纵向滚动，并捕获布局时的越界异常
 */
public class LinearLayoutManagerWithoutScroll extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public LinearLayoutManagerWithoutScroll(Context context) {
        super(context);
    }

    public LinearLayoutManagerWithoutScroll(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerWithoutScroll(Context context, boolean enabled) {
        super(context);
        // Only this constructor can start the flag false; the other two leave it true.
        this.isScrollEnabled = enabled;
    }
    public LinearLayoutManagerWithoutScroll setScrollEnabled(boolean enabled) {
        isScrollEnabled = enabled;
        return this;
    }

    @Override
    public boolean canScrollVertically() {
        // A manager that cannot scroll vertically by itself stays unscrollable whatever the flag
        // says.
        return   isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
          e.printStackTrace();
        }
    }

}
