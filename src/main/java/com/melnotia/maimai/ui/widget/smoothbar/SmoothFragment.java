/*
 * Lets a fragment hand out the view that scrolls inside it.
 */
package com.melnotia.maimai.ui.widget.smoothbar;

import android.view.View;

public interface SmoothFragment {
    View getScrollView();
}
