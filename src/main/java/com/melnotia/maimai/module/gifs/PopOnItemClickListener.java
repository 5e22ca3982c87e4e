/*
 * Callback that receives the parent, clicked view, position and id of an item.
 */
package com.melnotia.maimai.module.gifs;

import android.view.View;
import android.widget.AdapterView;

/**
 * @Description  用户点击一个item的回调
 */
public interface PopOnItemClickListener {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

}
