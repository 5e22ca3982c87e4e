/*
 * Adapts a fragment pager so its pages can wrap around. It reports two more pages than the real
 * count: one extra page before the first real page and one after the last. Pager positions are
 * translated to real positions when fragments are created and when callers ask for a position.
 * Live fragments are tracked by pager position through instantiateItem and destroyItem, and
 * setPrimaryItem records the current page so that the active fragment can be looked up.
 */
package com.melnotia.maimai.ui.widget

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class LoopingPagerAdapter<T : Fragment>(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Keys are pager positions, not real positions, so the two end pages are stored apart from the
     * real pages they show.
     */
    private val registeredFragments = SparseArray<T>()
    private var currentPagerPosition: Int = 0

    protected open fun onInstantiateItem(position: Int) {

    }

    protected open fun onDestroyItem(position: Int) {

    }

    abstract val realPageCount: Int

    protected abstract fun getRealItem(position: Int): T

    override fun instantiateItem(container: ViewGroup, position: Int): T {
        // This cast is unchecked; it holds only while getRealItem is the only source of fragments.
        val fragment = super.instantiateItem(container, position) as T
        registeredFragments.put(position, fragment)
        onInstantiateItem(position)
        return fragment
    }

    override fun getItem(position: Int): T {
        // getRealItem is called for each pager position, so a real page shown at an end position
        // is a separate fragment instance.
        val realPosition = mapPagerPositionToRealPosition(position)
        return getRealItem(realPosition)
    }

    override fun getCount(): Int {
        // Example: with 3 real pages the count is 5.
        return if (realPageCount <= 0) 0 else realPageCount + 2  // 加头尾
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        currentPagerPosition = position
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The entry is removed before super runs, so a lookup during removal does not return a
        // fragment being torn down.
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
        onDestroyItem(position)
    }

    fun getRegisteredFragment(position: Int): T? {
        return registeredFragments.get(position)
    }

    fun getActiveFragment(): T? {
        return registeredFragments.get(currentPagerPosition)
    }

    fun getRealPosition(position: Int = currentPagerPosition): Int {
        return mapPagerPositionToRealPosition(position)
    }

    // The first pager page shows the last real page and the one after the last shows the first
    private fun mapPagerPositionToRealPosition(pagerPosition: Int): Int {
        var pagerPosition = pagerPosition
        // With 3 real pages, positions 0 to 4 map to 2, 0, 1, 2, 0.
        when (pagerPosition) {
            0 -> pagerPosition = realPageCount - 1
            realPageCount + 1 -> pagerPosition = 0
            else -> pagerPosition--
        }
        return pagerPosition
    }
}
