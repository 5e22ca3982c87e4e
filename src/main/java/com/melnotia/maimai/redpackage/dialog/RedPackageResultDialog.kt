/*
 * Shows a full-screen dialog with the result of a lucky gold red package: the sender's avatar,
 * nickname and remark, the amount drawn or a status line, a draw count line and a list of
 * recipients. The companion show() either refreshes a dialog already visible under the same tag
 * through setData() or creates a new one, putting the result and an optional start rectangle into
 * its arguments. onCreate copies those arguments into fields, and onActivityCreated then calls
 * initView(). When a rectangle was given, initView() waits for a real layout, animates the card
 * out of that rectangle and flips it. A touch outside the card or a tap on the close button
 * dismisses the dialog.
 */
package com.melnotia.maimai.redpackage.dialog

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.redpackage.R
import com.melnotia.maimai.redpackage.bean.LuckyGoldDetail
import com.melnotia.maimai.redpackage.bean.LuckyGoldResult
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.EasyFlipView
import com.melnotia.maimai.ui.widget.IconTextLayout
import com.melnotia.maimai.utils.SimpleAnimatorListener
import com.melnotia.maimai.utils.ViewUtils

/**
 * 接收到红包后的结果弹窗
 */
class RedPackageResultDialog : BaseDialog() {
    /**
     * Result to render, filled from the arguments or by setData().
     */
    private var luckyGoldResult: LuckyGoldResult? = null
    /**
     * Screen rectangle the card grows out of; null means the back face is shown at once with no
     * animation.
     */
    private var fromRect: Rect? = null
    /**
     * The card view; its visible bounds decide which touches count as outside.
     */
    private var contentFlipView: EasyFlipView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is stored with putSerializable, so it is read back with get() and a type
        // check; a value of any other type leaves the field null.
        if (arguments?.containsKey(KEY_RESULT) == true) {
            if (arguments?.get(KEY_RESULT) is LuckyGoldResult) {
                luckyGoldResult = arguments?.get(KEY_RESULT) as LuckyGoldResult
            }
        }
        if (arguments?.containsKey(KEY_FROM_RECT) == true) {
            fromRect = arguments?.getParcelable(KEY_FROM_RECT)
        }
    }

    /**
     * Called by show() when a dialog is already visible; it re-runs initView(), which looks the
     * views up again and binds a new adapter.
     */
    fun setData(result: LuckyGoldResult?) {
        this.luckyGoldResult = result
        initView()
    }

    override fun getLayoutId(): Int = R.layout.dialog_redpack_result

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set before super builds the dialog, because DialogFragment applies it when
        // the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.TranslucentStatusDialog)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun setupLayoutParams(layoutParams: WindowManager.LayoutParams?) {
        super.setupLayoutParams(layoutParams)
        if (layoutParams != null) {
            // Dims whatever lies behind the full-screen window to 30 percent.
            layoutParams.dimAmount = 0.3f
        }
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT


    override fun getHeight(): Int = ViewGroup.LayoutParams.MATCH_PARENT


    override fun canceledOnTouchOutside(): Boolean = true

    /**
     * initView() needs the inflated view, so it runs here and not in onCreate.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        view?.setOnTouchListener { v, event ->
            handleOutsideTouch(v, event)
        }
    }

    /**
     * Raw screen coordinates are compared with the card's global visible rect. For example, a tap
     * at (10, 10) while the card spans (100, 400) to (980, 1400) dismisses the dialog. If the card
     * is null, the rect stays empty and every touch dismisses. Returning false leaves the event
     * unconsumed.
     */
    private fun handleOutsideTouch(v: View, event: MotionEvent): Boolean {
        val rect = Rect()
        contentFlipView?.getGlobalVisibleRect(rect)
        if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            dismissAllowingStateLoss()
        }
        return false
    }

    private fun initView() {
        contentFlipView = findViewById(R.id.layout_redpack_result_content)
        // With no start rectangle the front face is hidden and the back face is shown directly.
        if (fromRect == null) {
            contentFlipView?.frontLayout?.visibility = View.GONE
            contentFlipView?.backLayout?.visibility = View.VISIBLE
        } else {
            contentFlipView?.apply {
                // Layout passes that give a measured height of zero return early and keep the
                // listener registered; the first pass with a real height starts the animation.
                viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (contentFlipView == null) {
                            return
                        }
                        if (contentFlipView!!.measuredHeight <= 0) {
                            return
                        }
                        // The listener is removed before the animation starts, so later layout
                        // passes cannot start it again.
                        contentFlipView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        ViewUtils.animateFromRect(contentFlipView!!, fromRect, object : SimpleAnimatorListener() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                contentFlipView?.let { easyFlipView ->
                                    easyFlipView.flip()
                                }
                                // Clearing the rectangle means a later initView(), for example
                                // from setData(), shows the back face directly instead of
                                // animating again.
                                fromRect = null
                            }
                        })
                    }
                })
            }

        }
        val ivAvatar = findViewById<ImageView>(R.id.iv_redpackage_result_avatar)
        val tvNickname = findViewById<TextView>(R.id.tv_redpackage_result_name)
        val tvRemark = findViewById<TextView>(R.id.tv_redpackage_result_remark)
        val llGoldLayout = findViewById<View>(R.id.ll_redpackage_result_gold)
        val tvGold = findViewById<TextView>(R.id.tv_redpackage_result_gold)//领取到的幸运币
        val tvStatus = findViewById<TextView>(R.id.tv_redpackage_result_status)//领取状态
        val tvRecord = findViewById<TextView>(R.id.tv_redpack_result_record)//领取记录
        findViewById<View>(R.id.btn_redpack_result_close).setOnClickListener {
            onCloseClicked(it)
        }
        ImageLoader2.loadImage(mActivity as Activity, ivAvatar, luckyGoldResult?.avatar)
        tvNickname?.text = luckyGoldResult?.nick
        if (!TextUtils.isEmpty(luckyGoldResult?.remark)) {
            tvRemark?.text = luckyGoldResult?.remark
        } else {
            tvRemark?.visibility = View.GONE
        }
        // Status 2 shows the amount drawn and status 3 shows the issued message. Any other value,
        // including null, leaves both views as the layout set them.
        when (luckyGoldResult?.status) {
            2 -> {
                llGoldLayout?.visibility = View.VISIBLE
                tvGold?.text = luckyGoldResult?.drawAmount?.toString()
            }
            3 -> {
                tvStatus?.visibility = View.VISIBLE
                tvStatus?.text = ResourceUtils.getString(R.string.redpack_have_been_issued)
            }
        }
        // The draw count comes first and the total count second, both as strings, for example "3"
        // and "10".
        tvRecord?.text = ResourceUtils.getFormattedString(
            R.string.redpack_receive_records_x_y,
            luckyGoldResult?.drawNum.toString(),
            luckyGoldResult?.luckyGoldNum.toString()
        )

        val recyclerView = findViewById<RecyclerView>(R.id.rcv_redpack_result)
        // Each row shows a recipient's avatar, with the default mine avatar as placeholder, then
        // the nickname and the amount drawn.
        val resultAdapter =
            object : PTBaseAdapter<LuckyGoldDetail, BaseViewHolder>(R.layout.item_redpack_dialog_result) {
                override fun convert(holder: BaseViewHolder?, item: LuckyGoldDetail?) {
                    super.convert(holder, item)
                    val ivAvatar = holder?.getViewOrNull<ImageView>(R.id.iv_redpack_result_item_avatar)
                    val tvName = holder?.getViewOrNull<TextView>(R.id.tv_redpack_result_item_name)
                    val itlGold = holder?.getViewOrNull<IconTextLayout>(R.id.itl_redpack_result_item)
                    ImageLoader2.loadWithPlaceholder(
                        this.mContext,
                        ivAvatar,
                        item?.avatar,
                        R.drawable.ic_mine_avatar
                    )
                    tvName?.text = item?.nick
                    itlGold?.setText(item?.drawAmount?.toString())
                }

            }
        // Every call to initView() binds a new adapter, which replaces the previous one.
        resultAdapter.bindToRecyclerView(recyclerView)
        resultAdapter.setNewInstance(luckyGoldResult?.drawDetailList)
    }

    private fun onCloseClicked(v: View?) {
        dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "RedPackageResultDialog"
        private const val KEY_RESULT = "result"
        private const val KEY_FROM_RECT = "FromRect"
        /**
         * A visible dialog found under this tag only gets its data replaced, and the new fromRect
         * is ignored. In every other case a new dialog is shown with state loss allowed.
         */
        fun show(fragmentManager: FragmentManager?, result: LuckyGoldResult?, fromRect: Rect?) {
            val dialog = fragmentManager?.findFragmentByTag(TAG)
            if (dialog != null && dialog is RedPackageResultDialog && dialog.isVisible) {
                dialog.setData(result)
                return
            }
            RedPackageResultDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_RESULT, result)
                    if (fromRect != null) {
                        putParcelable(KEY_FROM_RECT, fromRect)
                    }
                }
            }.showAllowingStateLoss(fragmentManager, TAG)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
