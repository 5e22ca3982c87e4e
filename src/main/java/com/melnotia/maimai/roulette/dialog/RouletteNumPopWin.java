/*
 * Shows a list of integer choices in a small popup, highlights the entry equal to selectedNum, and
 * reports a tap to a listener before closing itself. The constructor inflates the layout, binds a
 * RecyclerView adapter over the given list, and fixes the size, focus, transparent background and
 * animation. showBelowAnchor then places the popup 4.5 dp under an anchor view.
 */
package com.melnotia.maimai.roulette.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.roulette.R;

import java.util.List;

public class RouletteNumPopWin extends PopupWindow {
    public RouletteNumPopWin(Context context, final int selectedNum, List<Integer> items, final PopOnItemClickListener listener) {
        super(context);

        // 加载popupWindow的布局文件
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popwin_select_num, null);
        RecyclerView lvSelect = (RecyclerView) contentView
                .findViewById(R.id.lv_popwin_select_num);

        PTBaseAdapter<Integer, BaseViewHolder> adapter = new PTBaseAdapter<Integer, BaseViewHolder>(R.layout.popwin_select_num_item) {
            @Override
            protected void convert(BaseViewHolder holder, Integer item) {
                convertItemView(holder, item);
            }

            protected void convertItemView(BaseViewHolder holder, Integer item) {
                super.convert(holder, item);
                // Compares by value through unboxing. Holders are recycled, so the else branch
                // must reset non-matching rows to transparent, or a stale highlight would
                // reappear.
                if (selectedNum == item) {
                    holder.itemView.setBackgroundColor(Color.parseColor("#E29EFF"));
                } else {
                    holder.itemView.setBackgroundColor(0);
                }
                // Concatenating with the empty string turns the number into its text; for example,
                // 10 is shown as "10".
                holder.setText(R.id.gift_num_num, "" + item);
            }
        };

        adapter.bindToRecyclerView(lvSelect);
        adapter.setNewInstance(items);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (listener != null) {
                    // Reads the value from the captured items list at the tapped adapter position.
                    // The popup is dismissed whether or not a listener was given.
                    listener.onItemClick(view, position, items.get(position));
                }
                dismiss();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(contentView);

        // 设置弹出窗体的宽
        this.setWidth(ResourceUtils.dp2px(context, 239));

        // 设置弹出窗体的高
        this.setHeight(ResourceUtils.dp2px(context, 120));

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 设置弹出窗体透明背景
        setBackgroundDrawable(new ColorDrawable(0));

        // Together with focusable and a non-null background, this lets a touch outside the window
        // dismiss it.
        setOutsideTouchable(true);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopMenu);
    }

    public void showBelowAnchor(View anchor) {
        // Drops the popup 4.5 dp below the anchor, converted to pixels with the anchor's context,
        // with no horizontal shift; gravity 0 keeps the default alignment.
        PopupWindowCompat.showAsDropDown(this, anchor, 0, ResourceUtils.dp2px(anchor.getContext(), 4.5f), 0);
    }

    public interface PopOnItemClickListener {
        /**
         * position is the adapter index, and gift receives the chosen integer itself.
         */
        void onItemClick(View view, int position, int gift);
    }
}
