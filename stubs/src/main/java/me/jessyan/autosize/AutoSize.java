// Stand-in for AndroidAutoSize (me.jessyan.autosize): screens keep the device's own density, so converting changes nothing.
package me.jessyan.autosize;

import android.app.Activity;

public final class AutoSize {
    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
    }
}
