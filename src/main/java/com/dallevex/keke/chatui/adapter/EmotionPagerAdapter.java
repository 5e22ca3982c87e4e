/*
 * Feeds a ViewPager from a fixed list of already-built views, one per page, attaching a page's
 * view when the pager asks for it and detaching it when the page is destroyed.
 */
package com.dallevex.keke.chatui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** Pages of ready-made views (emoji or gift grids), one view a page. */
public class EmotionPagerAdapter extends PagerAdapter {
    private final List<? extends View> views;

    public EmotionPagerAdapter(List<? extends View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the view itself, so identity is the whole check.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same view object is reused every time its page comes back, so it must have no parent
        // at this point; destroyItem makes sure of that by removing it.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Detaches the view but keeps it in the list for its next instantiateItem.
        container.removeView((View) object);
    }
}
