// Stand-in for CircleDialog's DialogParams (com.mylhyl.circledialog): where the dialog sits, its width as a share of
// the screen's, and how it may be closed.
package com.mylhyl.circledialog.params;

import android.view.Gravity;

public class DialogParams {
    public int gravity = Gravity.CENTER;
    public float width = 0.8f;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
}
