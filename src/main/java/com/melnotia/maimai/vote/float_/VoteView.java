package com.melnotia.maimai.vote.float_;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.vote.R;

import java.util.HashMap;

import kotlin.Metadata;

@Metadata(mv = {1, 4, 0}, bv = {1, 0, 3}, k = 1, d1 = {"\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u000f\u0012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003¢\u0006\u0002\u0010\u0004¨\u0006\u0005"}, d2 = {"Lcom/melnotia/maimai/vote/float/VoteView;", "Lcom/melnotia/maimai/floatingview/FloatingMagnetView;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "vote_kitoRelease"})
public final class VoteView extends FloatingMagnetView {
    // Views already looked up, keyed by id
    private HashMap findViewCache;

    public final void clearCache() {
        HashMap cache = this.findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    public final View findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }

        View view = (View) this.findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }

    public VoteView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_vote_view, (ViewGroup) this);
    }
}
