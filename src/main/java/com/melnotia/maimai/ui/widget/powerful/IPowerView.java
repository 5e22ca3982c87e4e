/*
 * Declares setters for a styled view's background and gradient, border colour, width and gradient,
 * corner radii, aspect ratio, press feedback, clipping and shadow. Most properties come as a pair,
 * the second adding a boolean flag; in each pair the existing comments match, so the flag is the
 * only difference. Colour ints carry @ColorInt, so lint expects packed ARGB values, not resource
 * ids.
 */
package com.melnotia.maimai.ui.widget.powerful;

import androidx.annotation.ColorInt;

/**
 * No public modifier, so only types in this package can implement or refer to it.
 */
interface IPowerView {

    /**************************************背景相关*********************************************/

    /**
     * 设置背景颜色
     */
    void setBgColor(@ColorInt int color);

    /**
     * 设置背景颜色
     */
    void setBgColor(@ColorInt int color, boolean isPressBg);

    /**
     * 设置背景渐变色
     */
    void setBgGradientColor(@ColorInt int[] gradientColors);

    /**
     * 设置背景渐变色
     */
    void setBgGradientColor(@ColorInt int[] gradientColors, boolean isPressBg);

    /**
     * 设置背景渐变方向
     */
    void setBgGradientDirection(int gradientDirection);

    /**
     * 设置背景渐变方向
     */
    void setBgGradientDirection(int gradientDirection, boolean isPressBg);

    /***************************************边框相关********************************************/

    /**
     * 设置边框颜色
     */
    void setBorderColor(@ColorInt int borderColor);

    /**
     * 设置边框颜色
     */
    void setBorderColor(@ColorInt int borderColor, boolean isPressBorder);

    /**
     * 设置边框宽度
     */
    void setBorderWidth(int borderWidth);

    /**
     * 设置边框宽度
     */
    void setBorderWidth(int borderWidth, boolean isPressBorder);

    /**
     * 设置边框渐变色
     */
    void setBorderGradientColor(@ColorInt int[] borderGradientColors);

    /**
     * The flag is named isPressBorder for border, radius, ratio and shadow setters but isPressBg
     * for background, standard and clip setters.
     */
    void setBorderGradientColor(@ColorInt int[] borderGradientColors, boolean isPressBorder);

    /**
     * 设置边框渐变方向
     */
    void setBorderGradientDirection(int gradientDirection);

    /**
     * 设置边框渐变方向
     */
    void setBorderGradientDirection(int gradientDirection, boolean isPressBorder);

    /**
     * 设置圆角度数
     */
    void setRoundRadius(int roundRadius);

    /**
     * 设置圆角度数
     */
    void setRoundRadius(int roundRadius, boolean isPressBorder);

    /**
     * 设置每个圆角的度数：左上、右上、右下、左下
     */
    void setRoundRadius(int[] roundRadius);

    /**
     * 设置每个圆角的度数：左上、右上、右下、左下
     */
    void setRoundRadius(int[] roundRadius, boolean isPressBorder);


    /**************************************宽高比********************************************/

    void setRatio(float ratio);

    /**
     * The ratio is a float, unlike the int sizes elsewhere, so fractional values pass through.
     */
    void setRatio(float ratio, boolean isPressBorder);


    /**************************************触摸反馈相关********************************************/

    /**
     * 单个设置带透明度的点击
     */
    void setPressAlpha(int alpha);

    /**
     * This setter, the press alpha above and setCanPress below take no flag, unlike the other
     * properties.
     */
    void setPressColor(@ColorInt int pressColor);

    void setCanPress(boolean press);


    /**************************************裁剪************************************************/
    void setStandard(int standard);

    void setStandard(int standard, boolean isPressBg);

    /**
     * setClip and its flagged form take booleans, apart from the int-valued setStandard pair
     * above.
     */
    void setClip(boolean isClip);

    void setClip(boolean isClip, boolean isPressBg);

    /**************************************阴影********************************************/
    void setShowShadow(boolean showShadow);

    void setShowShadow(boolean showShadow, boolean isPressBorder);

    void setShadowWidth(int shadowWidth);

    void setShadowWidth(int shadowWidth, boolean isPressBorder);

    void setShadowColor(@ColorInt int shadowColor);

    void setShadowColor(@ColorInt int shadowColor, boolean isPressBorder);

}
