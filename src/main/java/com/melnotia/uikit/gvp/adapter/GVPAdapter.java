/*
 * Supplies a paged grid with a list of items and the handlers for each item view. A GridViewPager
 * is attached through setGridViewPager. The adapter exposes getPageSize, getItemCount and getItem,
 * and bindItemListeners installs click handlers on a view before delegating to the subclass's
 * bindView. notifyDataChanged forwards to the attached pager so it can rebuild after the list
 * changes, and does nothing before a pager is attached.
 */
package com.melnotia.uikit.gvp.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.uikit.gvp.listener.OnItemClickListener;
import com.melnotia.uikit.gvp.listener.OnItemLongClickListener;
import com.melnotia.uikit.gvp.widget.GridViewPager;

import java.util.List;

public abstract class GVPAdapter<T> {

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private GridViewPager gridViewPager;
    /**
     * Held as given, not copied, so changes made through the caller's list show up here; may be
     * null, which getItemCount reports as zero items.
     */
    private List<T> items;
    private int pageSize;

    private RecyclerView.ItemDecoration itemDecoration;
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    public GVPAdapter(int pageSize, List<T> items) {
        this.pageSize = pageSize;
        this.items = items;
    }

    public void setGridViewPager(GridViewPager gridViewPager) {
        this.gridViewPager = gridViewPager;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    /**
     * There is no null or range check: pos must lie in 0 to getItemCount()-1 and the list must be
     * non-null.
     */
    public final T getItem(int pos) {
        return items.get(pos);
    }

    /**
     * The listeners are read from the fields when the click happens, not at binding, so a listener
     * set or replaced after binding still takes effect; position and item are the values captured
     * at bind time.
     */
    public final void bindItemListeners(final View itemView, final int position, final T item) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( null != onItemClickListener) {
                    onItemClickListener.onItemClick(itemView, position, item);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ( null != onItemLongClickListener ) {
                    return onItemLongClickListener.onItemLongClick(itemView, position, item);
                } else {
                    // Returning false leaves the long press unconsumed when no listener is set.
                    return false;
                }
            }
        });

        // The subclass binding runs after the handlers are set, so bindView may replace them with
        // its own.
        bindView(itemView, position, item);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public abstract void bindView(final View itemView, final int position, final T item);

    /**
     * Does nothing until setGridViewPager has been called.
     */
    public void notifyDataChanged() {
        if ( null != gridViewPager ) {
            gridViewPager.onDataChanged();
        }
    }
}
