/*
 * A plain View subclass that adds no drawing or behavior and can be built from code or inflated
 * from XML.
 */
package com.dortatro.common.statusbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
