package com.melnotia.appupdate;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** A see-through screen for the update prompt when no screen is up; closing the prompt closes it. */
public class UpdateDialog extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            UpdateAlertDialogFragment.newInstance().show(getSupportFragmentManager(), UpdateManager.TAG);
        }
    }
}
