// Stand-in for CircleDialog's item click listener (com.mylhyl.circledialog); the tree's own copy of this file names
// the item type under another name and stays out of the build.
package com.mylhyl.circledialog.view.listener;

import android.view.View;

import com.mylhyl.circledialog.params.ItemsParams;

/**
 * 描述：自定义ListView点击接口
 */
public interface OnItemClickListener {
    /**
     * 正常状态的itemClick事件
     */
    void onItemClick(View parent, ItemsParams itemsParams, int position);
}
