// Stand-in for CircleDialog's ConfigDialog (com.mylhyl.circledialog): changes a dialog's settings before it shows.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.DialogParams;

public abstract class ConfigDialog {
    public abstract void onConfig(DialogParams params);
}
