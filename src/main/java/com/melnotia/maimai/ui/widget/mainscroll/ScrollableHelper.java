/*
 * Tells whether a container's scrollable child sits at its top and passes fling velocities on to
 * it. A ScrollableContainer must be set first; every call asks it afresh for the view, so the view
 * may change between calls. Both public methods dispatch on the view's type.
 */
package com.melnotia.maimai.ui.widget.mainscroll;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollableHelper {
    /**
     * Null until setScrollableContainer is called; with no container, isAtTop returns false and
     * fling2 does nothing.
     */
    private ScrollableContainer scrollableContainer;

    public void setScrollableContainer(ScrollableContainer container) {
        this.scrollableContainer = container;
    }

    private View findScrollableView() {
        if (scrollableContainer == null) {
            return null;
        }
        return scrollableContainer.getScrollableView();
    }

    /**
     * AdapterView is checked first, so any list or grid goes through the first-visible-position
     * test; any other non-null view type throws.
     */
    public boolean isAtTop() {
        View scrollableView = findScrollableView();
        if (scrollableView == null) {
            return false;
        }
        if (scrollableView instanceof AdapterView) {
            return isAdapterViewAtTop((AdapterView) scrollableView);
        }
        if (scrollableView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollableView);
        }
        if (scrollableView instanceof RecyclerView) {
            return isRecyclerViewAtTop((RecyclerView) scrollableView);
        }
        if (scrollableView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollableView);
        }
        throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
    }

    /**
     * Only LinearLayoutManager and its subclasses are read; any other or missing layout manager
     * yields false.
     */
    private static boolean isRecyclerViewAtTop(RecyclerView rv) {
        if (rv != null) {
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstChildPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View firstChild = rv.getChildAt(0);
                // No children counts as top. Otherwise item 0 must be first visible with a
                // decorated top (decoration insets included) of exactly 0; a top of -12 means
                // partly scrolled, so false.
                if (firstChild == null || (firstChildPosition == 0 && layoutManager.getDecoratedTop(firstChild) == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isAdapterViewAtTop(AdapterView absListView) {
        if (absListView != null) {
            int firstChildPosition = absListView.getFirstVisiblePosition();
            View firstChild = absListView.getChildAt(0);
            if (firstChild == null || (firstChildPosition == 0 && firstChild.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

    public interface ScrollableContainer {
        View getScrollableView();
    }

    /**
     * 滚动可滚动的View
     */
    public void fling2(int scrollY, int dx, int dy) {
        // A null or unrecognised view falls through every branch and nothing happens; the other
        // types take scrollY as a vertical fling velocity.
        View scrollableView = findScrollableView();
        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            // Below API 21 AbsListView has no fling, so smoothScrollBy is used instead, whose
            // arguments are a pixel distance and a duration in milliseconds.
            if (Build.VERSION.SDK_INT >= 21) {
                absListView.fling(scrollY);
            } else {
                absListView.smoothScrollBy(dx, dy);
            }
        } else if (scrollableView instanceof ScrollView) {
            ((ScrollView) scrollableView).fling(scrollY);
        } else if (scrollableView instanceof RecyclerView) {
            ((RecyclerView) scrollableView).fling(0, scrollY);
        } else if (scrollableView instanceof WebView) {
            ((WebView) scrollableView).flingScroll(0, scrollY);
        }
    }
}
