/*
 * Shows a view, or removes it from the layout, by setting its visibility.
 */
package cn.gallelia.utils;

import android.view.View;

public class ViewUtils {
    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void goneView(View view) {
        view.setVisibility(View.GONE);
    }
}
