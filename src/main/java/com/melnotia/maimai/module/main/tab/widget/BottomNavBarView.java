package com.melnotia.maimai.module.main.tab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;

/** The home page's bottom tabs: an icon and a title each, the picked one marked, a red dot each. */
public class BottomNavBarView extends LinearLayout {

    /** A tab's page is told when the user picks its tab. */
    public interface OnTabSelectedListener {
        void onTabSelected();
    }

    /** The host is told which tab was picked. */
    public interface OnTabChangeListener {
        void onTabChanged(int index);
    }

    private OnTabChangeListener listener;
    private int selected = -1;

    public BottomNavBarView(Context context) {
        super(context);
    }

    public BottomNavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    public void addTab(int iconRes, int titleRes) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_nav, this, false);
        ((ImageView) item.findViewById(R.id.iv_nav_icon)).setImageResource(iconRes);
        ((TextView) item.findViewById(R.id.tv_nav_title)).setText(titleRes);
        int index = getChildCount();
        item.setOnClickListener(v -> select(index));
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /** Marks the tab and tells the host, also when it is picked again. */
    public void select(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setSelected(i == index);
            ((TextView) item.findViewById(R.id.tv_nav_title)).setTextColor(getResources().getColor(
                    i == index ? R.color.home_accent : R.color.home_tab_normal));
        }
        if (listener != null) {
            listener.onTabChanged(index);
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setRedTips(int index, int count) {
        if (index >= 0 && index < getChildCount()) {
            getChildAt(index).findViewById(R.id.v_nav_dot).setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    public boolean hasRedTips(int index) {
        return index >= 0 && index < getChildCount()
                && getChildAt(index).findViewById(R.id.v_nav_dot).getVisibility() == VISIBLE;
    }
}
