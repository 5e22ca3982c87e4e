package com.melnotia.maimai.module.launch;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;

/** The start page: shown while the app starts, then it sends the user on. */
public class LaunchActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
    }
}
