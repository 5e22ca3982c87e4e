/*
 * setAdapter stores the item adapter, item layout and column count, registers this pager with the
 * adapter, and builds a fresh PagerAdapter. onDataChanged rebuilds that whole PagerAdapter, so any
 * change replaces every page. Each page is a RecyclerView grid created on demand over one window
 * of the items, with rows inflated from the shared layout and bound through the adapter's
 * bindItemListeners using each item's index in the whole list.
 */
package com.melnotia.uikit.gvp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnotia.uikit.gvp.adapter.GVPAdapter;

/**
 * Pages a {@link GVPAdapter}'s items: each page is a grid of the adapter's page size, each item an
 * inflated item layout bound by the adapter.
 */
public class GridViewPager extends ViewPager {
    private GVPAdapter<?> adapter;
    private int itemLayout;
    private int columns;

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GVPAdapter<?> adapter, @LayoutRes int itemLayout, int columns) {
        this.adapter = adapter;
        this.itemLayout = itemLayout;
        this.columns = columns;
        adapter.setGridViewPager(this);
        // The first page build; later rebuilds come through onDataChanged.
        onDataChanged();
    }

    /** Builds the pages again from the adapter's items. */
    public void onDataChanged() {
        // Resolves to ViewPager's one-argument setAdapter, not the three-argument one above; the
        // item adapter must already be set, which the three-argument setAdapter ensures.
        setAdapter(new Pages<>(adapter));
    }

    private final class Pages<T> extends PagerAdapter {
        private final GVPAdapter<T> items;

        Pages(GVPAdapter<T> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            int size = items.getPageSize();
            // Ceiling division, so a partial last page still counts: 10 items at page size 8 give
            // (10 + 7) / 8 = 2 pages, and 0 items give 0. The page size must be positive.
            return (items.getItemCount() + size - 1) / size;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            RecyclerView grid = new RecyclerView(container.getContext());
            grid.setLayoutManager(new GridLayoutManager(container.getContext(), columns));
            if (items.getItemDecoration() != null) {
                // The same decoration object is added to every page's grid.
                grid.addItemDecoration(items.getItemDecoration());
            }
            int first = page * items.getPageSize();
            // The last page holds the remainder: with 10 items at size 8, page 1 starts at 8 and
            // shows min(8, 10 - 8) = 2 items.
            int count = Math.min(items.getPageSize(), items.getItemCount() - first);
            grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
                    return new RecyclerView.ViewHolder(view) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // Grid positions are local to the page; adding first gives the adapter the
                    // item's index in the whole list, so position 1 on page 1 at size 8 is item 9.
                    items.bindItemListeners(holder.itemView, first + position, items.getItem(first + position));
                }

                @Override
                public int getItemCount() {
                    return count;
                }
            });
            // Per the PagerAdapter contract the page view is added to the container and returned
            // as the page's key, which isViewFromObject compares by identity and destroyItem
            // removes.
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
