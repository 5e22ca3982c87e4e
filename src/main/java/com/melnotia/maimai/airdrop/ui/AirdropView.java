/*
 * A FloatingMagnetView whose constructor inflates the airdrop layout into itself, passing null
 * attributes because it is built in code.
 */
package com.melnotia.maimai.airdrop.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.floatingview.FloatingMagnetView;

public class AirdropView extends FloatingMagnetView {
    public AirdropView(@NonNull Context context) {
        super(context, null);
        inflate(context, R.layout.air_drop_view_layout, this);
    }
}
