/*
 * Floating magnet view that inflates the ludo_float layout into itself when constructed and keeps
 * id-to-view lookups in a map that is created on first use.
 */
package com.melnotia.maimai.ludo.floatview;

import android.content.Context;
import android.view.View;

import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.ludo.R;

import java.util.HashMap;

public final class LudoFloatInnerView extends FloatingMagnetView {
    private HashMap viewCache;

    public LudoFloatInnerView(Context context) {
        super(context);
        inflate(context, R.layout.ludo_float, this);
    }

    /**
     * Returns the cached view for the id or looks it up and stores it; a null lookup is stored
     * too, but since get then yields null, that id is searched again on every call.
     */
    public android.view.View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    /**
     * Empties the cache, so the next findViewCached calls search the hierarchy again.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
