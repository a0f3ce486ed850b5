package com.dortatro.common.view.textview;

/**
 * Spans which can fix touch should implement this {@link ISpanTouchFix}.
 */
public interface ISpanTouchFix {
    /**
     * Implementations keep the flag themselves. No getter is defined to read it back.
     */
    void setTouchSpanHit(boolean isTouchHit);
}
