/*
 * Contract for the custom toolbar: click callbacks for the left image and the left and right text
 * buttons, and getters for their images and text, which the toolbar reads once while it is built.
 */
package com.dortatro.common.activity;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public interface ActivityTitleInterface {

    /**
     * Takes a float that BaseToolbarActivity applies as the app bar's alpha.
     */
    void SetShadow(float value);

    //标题左图片点击事件
    void setLeftImageClick();

    //标题左按钮点击事件
    void setLeftTvClick();

    //标题右按钮点击事件
    void setRightTvClick();

    //设置右图片资源
    @DrawableRes
    int getRightImage();

    //设置标题左图片资源
    @DrawableRes
    int getLeftImage();

    //设置标题左按钮文字
    String getLeftText();

    //设置标题右按钮文字
    String getRightText();

    //设置标题文字
    void setTitle(@NonNull String title);

    //设置标题文字
    void setTitle(@StringRes int title_id);
}
