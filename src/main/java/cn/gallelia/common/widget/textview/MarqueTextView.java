/*
 * A single-line TextView that scrolls its text as a marquee. Each constructor passes through init.
 * isFocused always reports true, because TextView runs a marquee only while the view counts as
 * focused or selected, so this one scrolls without holding input focus.
 */
package cn.gallelia.common.widget.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 自动跑动的TextView
 */

public class MarqueTextView extends TextView {
    public MarqueTextView(Context context) {
        super(context);
        init(context);
    }

    public MarqueTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarqueTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without limit.
        setMarqueeRepeatLimit(-1);
        setMaxLines(1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
