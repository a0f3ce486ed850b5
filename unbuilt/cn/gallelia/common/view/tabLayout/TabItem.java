/*
 * Holds a tab's text, icon and custom layout resource id, read once from its XML attributes; the
 * view adds no drawing or behaviour of its own.
 */
package cn.gallelia.common.view.tabLayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.R;

public final class TabItem extends View {

    final CharSequence mText;
    final Drawable mIcon;
    final int mCustomLayout;

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styleable comes from the Material library while the indices come from this module's
        // R; the array is recycled once the three values are read.
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs,
                R.styleable.TabItem);
        mText = array.getText(cn.gallelia.common.R.styleable.TabItem_android_text);
        mIcon = array.getDrawable(cn.gallelia.common.R.styleable.TabItem_android_icon);
        // 0 when no layout attribute is given.
        mCustomLayout = array.getResourceId(cn.gallelia.common.R.styleable.TabItem_android_layout, 0);
        array.recycle();
    }
}
