package com.dortatro.common.view.textview;

/**
 * used to set span click listener to TextView
 */
public interface QMUIOnSpanClickListener {
    /**
     * Only the tag is passed, so spans sharing a tag are indistinguishable here.
     */
    boolean onSpanClick(String tag);
}
