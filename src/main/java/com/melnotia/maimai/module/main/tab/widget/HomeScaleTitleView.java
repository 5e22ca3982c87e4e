/*
 * Extends the colour-transition title so the selected title also changes size: selectedSize sp
 * when selected and normalSize sp when not. The size is set after the parent's own select and
 * deselect handling. The home header builds it with 20 and 17.
 */
package com.melnotia.maimai.module.main.tab.widget;

import android.content.Context;
import android.util.TypedValue;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/** A tab title drawn larger (in sp) while its page is selected. */
public class HomeScaleTitleView extends ColorTransitionPagerTitleView {
    private final int selectedSize;
    private final int normalSize;

    public HomeScaleTitleView(Context context, int selectedSize, int normalSize) {
        super(context);
        this.selectedSize = selectedSize;
        this.normalSize = normalSize;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedSize);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, normalSize);
    }
}
