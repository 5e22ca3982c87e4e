/*
 * Plays one SVGA animation that covers the whole screen, then closes itself. Sizing, a single loop
 * and the finish callback are all set before the animation starts, and the finish callback hands
 * the dialog to onDismiss.
 */
package com.melnotia.maimai.airdrop.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.base.BaseDialog;
import com.melnotia.maimai.ui.ScreenUtils;

public class AirdropSendSvgaDialog extends BaseDialog {
    private SVGAImageView svgaView;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_send_svga_layout;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is returned unchanged.
        final View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        return onCreateView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        svgaView = (SVGAImageView) findViewById(R.id.iv_airdrop_svga);
        // Width and height are set to the screen size in pixels, so the animation covers the whole
        // display.
        ViewGroup.LayoutParams layoutParams = svgaView.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(getContext());
        layoutParams.height = ScreenUtils.getScreenHeight(getContext());
        svgaView.setLayoutParams(layoutParams);
        // With one loop, onFinished fires after the first play.
        svgaView.setLoops(1);
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }
            @Override
            public void onRepeat() {
            }
            @Override
            public void onFinished() {
                // close the dialog once the animation callback fires
                onDismiss(getDialog());
            }

            @Override
            public void onStep(int i, double v) {
            }
        });
        // Playback starts only after the callback is attached, so the finish event cannot be
        // missed.
        svgaView.startAnimation();
    }
}
