package com.melnotia.maimai.ui.wheelpicker.adapter;

/**
 * Data source for a wheel picker: item count, item by position, and reverse lookup.
 */
public interface WheelAdapter<T> {
    /**
     * 返回item的数量
     * @return
     */
    int getItemsCount();

    /**
     * 返回指定index的item
     * @param index
     * @return
     */
    T getItem(int index);

    /**
     * 返回item的下标
     * @param o
     * @return
     */
    int indexOf(T o);
}
