package com.mylhyl.circledialog.view.listener;

import android.view.View;

import com.mylhyl.circledialog.params.a_2;

/**
 * 描述：自定义ListView点击接口
 */
public interface OnItemClickListener {
    /**
     * 正常状态的itemClick事件
     */
    void onItemClick(View parent, a_2 itemsParams, int position);
}
