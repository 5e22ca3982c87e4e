/*
 * Registers two bridge names on one fragment, each of which plays a horse effect through
 * HorsePlayDialog.show. "playHorseView" takes an effect URL. "playHorseViewWithId" takes JSON with
 * a horse id that is resolved through HorseInfoProvider. Names are registered inside initHandler
 * after the base initialisation, and neither handler replies through the callback.
 */
package com.melnotia.maimai.ui.widget.webview.handler;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.melnotia.maimai.HorseInfoProvider;
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog;
import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;
import com.melnotia.maimai.ui.widget.webview.handler.base.BaseWebViewMultiHandler;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * @description 播放豪车动效
 */

public final class PlayHorseHandler extends BaseWebViewMultiHandler {
    @Override
    public void initHandler(PTWebViewFragment webViewFragment) {
        // The base initialisation runs first; both handlers read the fragment through
        // getFragmentRef only when they fire.
        super.initHandler(webViewFragment);

        registerHandler("playHorseView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                HorseInfo horseInfo = new HorseInfo();
                // The raw payload becomes the effect URL; the other HorseInfo fields keep their
                // defaults.
                horseInfo.effectUrl = data;

                SoftReference<PTWebViewFragment> reference = getFragmentRef();
                PTWebViewFragment fragment = reference != null ? reference.get() : null;
                FragmentActivity activity = fragment != null ? fragment.mActivity : null;
                // If the fragment or activity is gone, show receives a null FragmentManager.
                FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
                HorsePlayDialog.show(fragmentManager, horseInfo);
            }
        });

        registerHandler("playHorseViewWithId", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                try {
                    // Expects JSON such as {"horseId":12}. A missing or non-numeric horseId
                    // throws, and the exception is only printed.
                    JSONObject object = new JSONObject(data);
                    long horseId = object.getLong("horseId");
                    HorseInfo horseInfo = HorseInfoProvider.getById(horseId);
                    // An id that HorseInfoProvider does not know yields null, and no dialog is
                    // shown.
                    if (horseInfo != null) {
                        SoftReference<PTWebViewFragment> reference = getFragmentRef();
                        PTWebViewFragment fragment = reference != null ? reference.get() : null;
                        FragmentActivity activity = fragment != null ? fragment.mActivity : null;
                        FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
                        HorsePlayDialog.show(fragmentManager, horseInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
