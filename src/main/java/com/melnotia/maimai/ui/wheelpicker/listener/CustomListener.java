/*
 * Callback that receives a View so the implementer can customise its layout.
 */
package com.melnotia.maimai.ui.wheelpicker.listener;

import android.view.View;

public interface CustomListener {
    public void customLayout(View v);
}
