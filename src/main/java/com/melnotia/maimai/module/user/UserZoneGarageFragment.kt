/*
 * Shows a user's garage items in a four-column grid and loads them from the network one page at a
 * time. onCreate reads the user id from the arguments that getBundle builds. onActivityCreated
 * finds the views, sets up the adapter with a play action and a buy footer, then requests the
 * first page. Each request appends its items, and the "more" view is hidden once everything has
 * loaded or a request fails.
 */
package com.melnotia.maimai.module.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dallevex.keke.R
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.module.main.gifs.HorsePlayDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.HorseInfo
import com.melnotia.maimai.net.model.jce.ZoneGarage

class UserZoneGarageFragment : BaseFragment() {

    /**
     * Owner id from the arguments; it stays 0 when the key is absent.
     */
    private var uid: Long = 0

    private var garageRcv: RecyclerView? = null

    private var moreView: View? = null

    private var garageAdapter: ZoneGarageAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_zone_garage
    }

    companion object {
        private const val KEY_UID = "KEY_UID"

        /**
         * Callers set this bundle as the fragment's arguments before onCreate runs, because
         * onCreate reads the uid from them.
         */
        fun getBundle(uid: Long): Bundle {
            val bundle = Bundle()
            bundle.putLong(KEY_UID, uid)
            return bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && arguments?.containsKey(KEY_UID) == true) {
            uid = arguments?.getLong(KEY_UID) ?: 0
        }
    }

    /**
     * The order matters: initListener uses the views found by initView, and fetchGarage uses the
     * adapter that initListener creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        garageRcv = findViewById(R.id.rcv_garage) as RecyclerView?
        moreView = findViewById(R.id.view_more)
    }

    private fun initListener() {
        val gridLayoutManager = GridLayoutManager(context, 4)
        garageRcv?.layoutManager = gridLayoutManager
        garageAdapter = ZoneGarageAdapter()
        garageAdapter?.bindToRecyclerView(garageRcv)
        garageAdapter?.addChildClickViewIds(R.id.iv_play)
        // A play tap copies the tapped item's effect, audio, name and id into a HorseInfo for the
        // dialog; a missing equipId becomes 0.
        garageAdapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            if (view.id == R.id.iv_play) {
                val item = garageAdapter?.getItem(position)
                val horseInfo = HorseInfo()
                horseInfo.effectUrl = item?.effectUrl
                horseInfo.audioUrl = item?.audioUrl
                horseInfo.horseId = item?.equipId ?: 0L
                horseInfo.name = item?.name
                HorsePlayDialog.show(activity?.supportFragmentManager, horseInfo)
            }
        }

        // The footer's buy button opens the configured buy link through LaunchHelper with an empty
        // title.
        val footView = LayoutInflater.from(context).inflate(R.layout.fragment_zone_garage_bottom, null)
        val buyBtnView = footView?.findViewById<View?>(R.id.btn_buy)
        buyBtnView?.setOnClickListener {
            LaunchHelper.launch(activity, "", UrlConfig.Links.buyUrl, null)
        }

        garageAdapter?.footerViewAsFlow = true
        garageAdapter?.setFooterView(footView)

        // Each tap loads the next page, offset by the items already in the adapter.
        moreView?.setOnClickListener {
            fetchGarage()
        }

        fetchGarage()
    }

    // Loads the next page of cars, using the number already shown as the offset
    private fun fetchGarage() {
        val disposable = MaiMaiAgent.getZoneGarage(uid, garageAdapter?.data?.size ?: 0, 7)
                .subscribeWith(object : ResponseCallback<HttpResponse<ZoneGarage?>?>() {
                    override fun onSuccess(response: HttpResponse<ZoneGarage?>?) {
                        super.onSuccess(response)
                        // This check runs before addData, so it uses the count from before the
                        // append. For example, 14 shown plus 5 returned against a total of 19
                        // hides "more". A missing total counts as 0, which also hides it.
                        if ((garageAdapter?.data?.size ?: 0) + (response?.data?.list?.size ?: 0) >= (response?.data?.total
                                        ?: 0)) {
                            moreView?.visibility = View.GONE
                        }

                        response?.data?.list?.let {
                            garageAdapter?.addData(it)
                        }
                    }

                    override fun onFailure(e: BaseException?) {
                        super.onFailure(e)
                        // A failure hides "more" with no retry, so the user can't request further
                        // pages from this view.
                        moreView?.visibility = View.GONE
                    }
                })
        addObserver(disposable)
    }

    private fun initData() {

    }

}
