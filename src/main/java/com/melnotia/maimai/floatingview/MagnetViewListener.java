/*
 * Callbacks fired with the FloatingMagnetView when it is removed or clicked.
 */
package com.melnotia.maimai.floatingview;

public interface MagnetViewListener {
    //移除了
    void onRemove(FloatingMagnetView magnetView);

    //被点击了
    void onClick(FloatingMagnetView magnetView);
}
