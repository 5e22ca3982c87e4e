/*
 * Base for the app's list adapters. Load-more comes from implementing LoadMoreModule, and convert
 * is an empty default that subclasses extend with their row binding. mContext is filled from the
 * RecyclerView on attach and from the parent whenever a holder is made. When a MultiTypeDelegate
 * is set, it decides both each position's view type and the layout inflated for that type.
 */
package com.melnotia.maimai.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * List adapter base over BaseRecyclerViewAdapterHelper 3: load-more ready, an overridable convert,
 * and the 2.x members the lists still call (mContext, bindToRecyclerView, a MultiTypeDelegate).
 */
public class PTBaseAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> implements LoadMoreModule {

    /**
     * Null until the adapter is attached or makes its first holder.
     */
    protected Context mContext;
    private MultiTypeDelegate<T> multiTypeDelegate;

    public PTBaseAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    public PTBaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** For lists whose layouts come from a MultiTypeDelegate. */
    public PTBaseAdapter(List<T> data) {
        super(0, data);
    }

    @Override
    protected void convert(VH holder, T item) {
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // Only sets the adapter; the caller supplies the layout manager.
            recyclerView.setAdapter(this);
        }
    }

    public void bindToRecyclerViewWithLinearLayoutManager(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            bindToRecyclerView(recyclerView);
        }
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> delegate) {
        multiTypeDelegate = delegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // With a delegate, the type comes from the whole data list and the position.
        return multiTypeDelegate == null ? super.getDefItemViewType(position)
                : multiTypeDelegate.getDefItemViewType(getData(), position);
    }

    @NonNull
    @Override
    protected VH onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // The delegate maps each view type to the layout id to inflate.
        return multiTypeDelegate == null ? super.onCreateDefViewHolder(parent, viewType)
                : createBaseViewHolder(parent, multiTypeDelegate.getLayoutId(viewType));
    }
}
