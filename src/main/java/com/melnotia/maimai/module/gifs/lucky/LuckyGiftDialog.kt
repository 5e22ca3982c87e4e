/*
 * Shows a dialog with the lucky gift details for one reward id, one pager page per matching entry.
 * show() puts the id into the arguments, and onCreate reads it back. onActivityCreated then sizes
 * the window, binds the views in the loading state and requests every lucky dip gift. The success
 * callback trims the list to entries with that reward id and may make the window taller. The
 * finish callback picks the view state and builds the pager from the trimmed list.
 */
package com.melnotia.maimai.module.gifs.lucky

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.room.LuckyGiftData
import com.melnotia.maimai.net.model.room.LuckyGiftDetail
import com.melnotia.maimai.ui.widget.FrameAnimationView
import com.melnotia.maimai.ui.widget.MultiStateView
import com.melnotia.maimai.utils.ToastUtils2
import net.lucode.hackware.magicindicator.MagicIndicator

class LuckyGiftDialog : BaseDialogFragment() {
    private var magicIndicator: MagicIndicator? = null
    private var viewpager: ViewPager? = null
    private var multiStateView: MultiStateView? = null
    /**
     * Stays 0 when the arguments lack the id key.
     */
    private var luckyGiftId: Long = 0L
    /**
     * Views keyed by their id, filled lazily by findCachedView and emptied in onDestroyView so
     * views from a destroyed hierarchy are not handed out.
     */
    private val viewCache = mutableMapOf<Int, View>()

    companion object {
        private const val TAG = "LuckyGiftDialog"
        private const val KEY_LUCKY_GIFT_ID = "KeyLuckyGiftId"

        fun show(mgr: FragmentManager?, luckyGiftId: Long): LuckyGiftDialog? {
            val oldFrag = mgr?.findFragmentByTag(TAG)
            // A new dialog is shown when no fragment has the tag or the tagged one is not visible;
            // if a visible one exists, nothing is shown and null is returned.
            if (oldFrag == null || !oldFrag.isVisible) {
                val dialog = LuckyGiftDialog()
                val bundle = Bundle()
                bundle.putLong(KEY_LUCKY_GIFT_ID, luckyGiftId)
                dialog.arguments = bundle
                dialog.showAllowingStateLoss(mgr, TAG)
                return dialog
            }
            return null
        }
    }

    /**
     * Starts empty; a successful response replaces it with the server list, which is then trimmed
     * in place by the iterator.
     */
    private var luckyGifts = mutableListOf<LuckyGiftDetail>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(KEY_LUCKY_GIFT_ID)) {
                luckyGiftId = it.getLong(KEY_LUCKY_GIFT_ID)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_luckygift, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first layout uses the 320dp height; the success callback may call this again with
        // true for 350dp.
        applyWindowLayout(false)
        bindViews()
        loadLuckyGifts()
    }

    private fun applyWindowLayout(isHeightMatchParent: Boolean) {
        dialog?.window?.also { window->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val params = window.attributes
            params.dimAmount = 0.5f
            params.gravity = Gravity.CENTER
            params.width = ResourceUtils.dpToPx(context, 345f)
            // With isHeightMatchParent true the height is 350dp, otherwise 320dp; the width is
            // 345dp either way.
            params.height = ResourceUtils.dpToPx(context, if (isHeightMatchParent) 350f else 320f)
            window.attributes = params
        }
    }

    private fun bindViews() {
        viewpager = findViewById(R.id.luckygift_viewpager)
        magicIndicator = findViewById(R.id.mi_luckygift)
        multiStateView = findViewById(R.id.msv_luckygift)
        // The listener receives the new state and runs the loading view's frame animation only
        // while that state is 3.
        multiStateView?.setStateListener {
            // Only animate the loading view while the loading state (3) is shown
            val loadingView = multiStateView?.getView(3)
            val favView = loadingView?.findViewById<FrameAnimationView>(R.id.home_loading_fav)
            if (it == 3) {
                favView?.setAnimationVisible(true)
            } else {
                favView?.setAnimationVisible(false)
            }
        }
        // Starts in the loading state, which also starts the animation through the listener above.
        multiStateView?.setViewState(3)
    }

    private fun loadLuckyGifts() {
        val disposable = MaiMaiAgent.getAllLuckyDipGift()
                .subscribeWith(object : ResponseCallback<HttpResponse<LuckyGiftData>>() {
                    override fun onSuccess(data: HttpResponse<LuckyGiftData>?) {
                        // A null body or list returns early, so luckyGifts keeps its previous
                        // contents.
                        val luckyGiftData = data?.data ?: return
                        val list = luckyGiftData.list ?: return
                        luckyGifts = list
                        var hasGreatSixGift = false
                        val iterator = luckyGifts.iterator()
                        while (iterator.hasNext()) {
                            val luckyGiftDetail = iterator.next()
                            // The size check runs before the rewardId filter, so any returned
                            // entry counts. For example, entries holding 8 and 4 gifts set the
                            // flag, and the window becomes 350dp tall.
                            if (luckyGiftDetail.luckyGiftList.size > 6) {
                                if (!hasGreatSixGift) {
                                    //更改Dialog的高度
                                    hasGreatSixGift = true
                                }
                            }
                            // Keeps only entries whose rewardId equals the requested id; with id
                            // 12, entries for other ids are removed through the iterator.
                            if (luckyGiftDetail.luckyDipGift.rewardId != luckyGiftId) {
                                iterator.remove()
                            }
                        }
                        applyWindowLayout(hasGreatSixGift)
                    }

                    override fun onFailure(e: BaseException?) {
                        // A toast is shown only when showServerMsg() returns false.
                        if (e != null && !e.showServerMsg()) {
                            ToastUtils2.showToast(e.message)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // The state is chosen only from luckyGifts. An empty list gives state 1,
                        // and anything else gives state 0 plus a pager.
                        if (luckyGifts.isEmpty()) {
                            multiStateView?.setViewState(1)
                        } else {
                            multiStateView?.setViewState(0)
                            setupPager()
                        }
                    }
                })
        addObserver(disposable)
    }

    private fun setupPager() {
        // Pages come from childFragmentManager, and each position maps to the luckyGifts entry at
        // the same index.
        val adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return createFragment(position)
            }

            fun createFragment(position: Int): LuckyGiftFragment {
                return LuckyGiftFragment.newInstance(luckyGifts[position])
            }

            // Reads the live list size, so the page count follows luckyGifts as it stands when the
            // pager asks.
            override fun getCount(): Int {
                return luckyGifts.size
            }
        }
        viewpager?.adapter = adapter

    }

    /**
     * Returns the cached view for the id when present. Otherwise it looks the id up in the current
     * view and caches only a non-null result, so misses are retried next time.
     */
    fun findCachedView(@IdRes id: Int): View? {
        var view: View? = viewCache.get(id)
        if (view != null) {
            return view
        }
        view = this.view?.findViewById(id)
        if (view != null) {
            viewCache.put(id, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
