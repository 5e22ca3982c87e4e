/*
 * Shows a full-screen, undimmed dialog for creating and sending a red package in the current room.
 * When it opens, it requests a config from the server, fills a three-column grid with the quantity
 * options and shows the first amount option as the default. A tap on the amount row opens a popup
 * that picks another entry from the same amount list. The send button posts the room id, the
 * selected quantity, the amount and the remark. Views are looked up in initView before
 * initListener attaches handlers to them, and the config request starts only after both have run.
 */
package com.melnotia.maimai.redpackage.dialog

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.api.RedPackageRequests as RedPackageApi
import com.melnotia.maimai.redpackage.adapter.RedPackagePeopleAdapter
import com.melnotia.maimai.redpackage.bean.LuckyGoldConfig
import com.melnotia.maimai.utils.RtlUtils
import com.melnotia.maimai.utils.ToastUtils2
import com.melnotia.maimai.utils.roomManager.RoomManager

class RedPackageCreateDialog : BaseDialog() {

    /**
     * Amount options from the config; null until the config request succeeds, and both the default
     * text and the popup's choice index into it.
     */
    private var amountList: List<Long>? = null
    private var mainView: View? = null
    private var peopleRcv: RecyclerView? = null
    private var peopleAdapter: RedPackagePeopleAdapter? = null
    private var amountLayout: View? = null
    private var amountTv: TextView? = null
    private var remarkEt: EditText? = null
    private var sendBtn: View? = null

    companion object {
        private const val TAG = "RedPackageManager-RedPackageCreateDialog"

        fun show(manager: FragmentManager) {
            RedPackageCreateDialog().showAllowingStateLoss(manager, "RedPackageCreateDialog")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_redpack_create
    }

    override fun setupLayoutParams(params: WindowManager.LayoutParams?) {
        super.setupLayoutParams(params)
        // A zero dim leaves the screen behind visible; with MATCH_PARENT size, outside taps are
        // caught by the touch listener set in onViewCreated.
        params?.dimAmount = 0f
        params?.gravity = Gravity.CENTER
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun canceledOnTouchOutside(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismiss when a touch lands outside the visible main panel
        view.setOnTouchListener { _, event ->
            val rect = Rect()
            // If mainView is still null, rect stays empty, so contains is false and any touch
            // dismisses the dialog.
            mainView?.getGlobalVisibleRect(rect)
            if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                dismissAllowingStateLoss()
            }
            // Returning false leaves the touch unconsumed, so the views under the root still
            // receive it.
            false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        // The progress indicator stays up until onFinish runs, whether the request succeeds or
        // fails.
        showProgress("", true)
        addObserver(RedPackageApi.getConfig().subscribeWith(object : ResponseCallback<Any>() {
            override fun onSuccess(o: Any?) {
                @Suppress("UNCHECKED_CAST")
                val response = o as HttpResponse<LuckyGoldConfig>?
                peopleAdapter?.setNewInstance(response?.data?.quantityList)
                // If the config carries no amountList, the text is set to null, so it shows empty
                // and both the amount row and send button return early.
                amountList = response?.data?.amountList
                amountTv?.text = amountList?.get(0)?.toString()
            }

            override fun onFailure(e: BaseException?) {
                // A toast appears only when showServerMsg() returns false, so each error is
                // reported at most once here.
                if (e != null && !e.showServerMsg()) {
                    ToastUtils2.show(e.message)
                }
            }

            override fun onFinish() {
                super.onFinish()
                dismissProgress()
            }

        }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        mainView = findViewById(R.id.mainview_redpack_create)
        peopleRcv = findViewById(R.id.rcv_redpack_create_peoplenum)
        peopleRcv?.layoutManager = GridLayoutManager(context, 3)
        peopleRcv?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val itemPosition = parent.getChildAdapterPosition(view)
                // Base gap of 4.2dp converted to pixels; it is recalculated for every item.
                val middleSpacing = ResourceUtils.dp2px(context, 4.2f)
                // Columns come from the adapter position modulo the span count of 3. With s as the
                // gap, column 0 gets 2s on the right, column 1 gets s on each side and column 2
                // gets 2s on the left. Each item loses 2s of width, so all three columns stay
                // equal, and both gaps between neighbours are 3s.
                when (itemPosition % 3) {
                    0 -> {
                        outRect.set(0, 0, middleSpacing * 2, 0)
                    }
                    1 -> {
                        outRect.set(middleSpacing, 0, middleSpacing, 0)
                    }
                    2 -> {
                        outRect.set(middleSpacing * 2, 0, 0, 0)
                    }
                }
                RtlUtils.adjustForRtl(outRect)
            }
        })
        peopleAdapter = RedPackagePeopleAdapter()
        peopleAdapter?.bindToRecyclerView(peopleRcv)
        amountLayout = findViewById(R.id.rl_redpack_create_amount)
        amountTv = findViewById(R.id.tv_redpack_create_amount)
        remarkEt = findViewById(R.id.et_redpack_create_remark)
        sendBtn = findViewById(R.id.btn_redpack_create_send)
    }

    private fun initListener() {
        // The selection stored here is what the send handler reads through selectPosition.
        peopleAdapter?.setOnItemClickListener { _, _, position ->
            peopleAdapter?.setSelect(position)
        }
        amountLayout?.setOnClickListener {
            if (TextUtils.isEmpty(amountTv?.text)) {
                return@setOnClickListener
            }
            // Text that does not parse as a Long, such as "12.5", leaves amount at 0.
            var amount = 0L
            try {
                amount = amountTv?.text?.toString()?.toLong() ?: 0
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // The popup gets the current amount and the full list, and the callback writes the
            // chosen list entry back into amountTv.
            val dialog = CreateAmountPopWindow(
                context,
                amount,
                amountList
            ) { _, _, position ->
                amountTv?.text = amountList?.get(position)?.toString()
            }
            dialog.show(it)
        }
        sendBtn?.setOnClickListener {
            if (TextUtils.isEmpty(amountTv?.text)) {
                return@setOnClickListener
            }
            // Reads the quantity at the selected position, or position 0 when the adapter is null;
            // a null or non-Int item yields 0.
            val people = peopleAdapter?.getItem(peopleAdapter?.selectPosition ?: 0) as? Int ?: 0
            var amount = 0L
            try {
                amount = amountTv?.text?.toString()?.toLong() ?: 0
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // Sending needs both values to be positive; otherwise the tap does nothing and shows
            // no message.
            if (people > 0 && amount > 0) {
                showProgress("", true)
                addObserver(
                    RedPackageApi.sendPack(
                        RoomManager.getRoomId(),
                        people,
                        amount,
                        remarkEt?.text?.toString()
                    ).subscribeWith(object : ResponseCallback<Any>() {
                        override fun onSuccess(response: Any?) {
                            // Here the progress is dismissed in each callback, since there is no
                            // onFinish override.
                            dismissProgress()
                            ToastUtils2.show(R.string.succeed)
                            dismissAllowingStateLoss()
                        }

                        override fun onFailure(e: BaseException?) {
                            dismissProgress()
                            // Error code 11000 opens a prompt showing not_enough_pay with a
                            // recharge button that opens the recharge screen; other errors follow
                            // the same toast rule as the config request.
                            if (e != null && e.getmErrCode() == 11000) {
                                PTPowerDialog.create(mActivity)
                                    .setContent(R.string.not_enough_pay)
                                    .setCancelText(R.string.cancel)
                                    .setSureButton(R.string.recharge) {
                                        ProfileNavigator.openRecharge(mActivity)
                                    }.showDialog()
                            } else if (e != null && !e.showServerMsg()) {
                                ToastUtils2.show(e.message)
                            }
                        }

                    })
                )
            }
        }
    }

}
