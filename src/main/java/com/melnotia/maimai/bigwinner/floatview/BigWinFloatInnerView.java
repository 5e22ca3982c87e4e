/*
 * Floating magnet view that inflates bigwin_float_view into itself and finds its child views
 * through a lazily built cache that maps ids to views. clearCache empties that cache, so the next
 * lookup searches the view tree again.
 */
package com.melnotia.maimai.bigwinner.floatview;

import android.content.Context;
import android.view.View;

import com.melnotia.maimai.bigwinner.R;
import com.melnotia.maimai.floatingview.FloatingMagnetView;

import java.util.HashMap;

public final class BigWinFloatInnerView extends FloatingMagnetView {
    /**
     * Raw HashMap keyed by the boxed Integer id; it stays null until the first lookup.
     */
    private HashMap viewCache;

    public BigWinFloatInnerView(Context context) {
        super(context);
        View.inflate(context, R.layout.bigwin_float_view, this);
    }

    /**
     * If findViewById returns null, that null is stored, but get then returns null again, so the
     * next call repeats the search.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearCache() {
        if (this.viewCache != null) {
            viewCache.clear();
        }

    }
}
