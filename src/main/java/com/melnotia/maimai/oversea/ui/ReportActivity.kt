/*
 * Shows a report form for another user: the reporter picks one or more reasons from a fixed list,
 * types an optional description, attaches up to four uploaded photos and submits them in one
 * request with the ids passed in through the launching Intent. onCreate reads the Intent extras,
 * binds the views, builds the reason list and the photo grid, then fetches the reported user's
 * profile to learn whether they are already blocked. The photo grid ends with an add tile (type
 * 1099) until four photos are present, and the upload and delete handlers keep that rule. A switch
 * on the same page blocks or unblocks the user through a separate relation-update request.
 */
package com.melnotia.maimai.oversea.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.base.BaseApplication
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.dialog.PTPowerDialog
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.ReportPhoto
import com.melnotia.maimai.net.model.ReportReason
import com.melnotia.maimai.net.model.jce.EditRelaListRsp
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.HeadView
import com.melnotia.maimai.ui.widget.SettingItemView
import com.melnotia.maimai.AppState
import com.melnotia.maimai.utils.ToastUtils2
import tv.master.module.im.R

/**
 * 举报页面
 */
class ReportActivity : TakePhotoActivity() {
    private var reportBtn: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var reportEd: EditText? = null
    private var reportCount: TextView? = null
    private var reportItem: SettingItemView? = null
    private var mHeadView: HeadView? = null
    /**
     * Read from the "type" extra; it selects the page title in initView and is sent unchanged with
     * the report.
     */
    private var type: Int  = 0
    /**
     * Target of both the report and the block switch; it stays 0 when the extra is absent.
     */
    private var reportUid: Long = 0
    private var activityId: Long = 0
    private var referenceId: Long = 0

    private var reasonAdapter: ReasonAdapter? = null
    private var reasonPhotoAdapter: PhotoAdapter? = null
    /**
     * Rebuilt from the photo grid on each submit, so it never keeps URLs of photos that were
     * deleted earlier.
     */
    private val photos = ArrayList<String>()
    /**
     * Mirrors the block switch; it is set from the profile response and changed only after a block
     * or unblock request succeeds.
     */
    private var isBlack = false
    var userdata: GetUsrCardRsp? = null

    /**
     * Builds new ReportReason objects on every access, so selections live only in the adapter's
     * copy made in setupRecyclerView, and report() reads that copy.
     */
    internal val data: List<ReportReason>
        get() {
            val data = ArrayList<ReportReason>()
            // Only the first reason is built with the extra true argument.
            data.add(ReportReason(BaseApplication.getResString(R.string.Porn), true))
            data.add(ReportReason(BaseApplication.getResString(R.string.Illegal)))
            data.add(ReportReason(BaseApplication.getResString(R.string.Violence)))
            data.add(ReportReason(BaseApplication.getResString(R.string.Spam)))
            return data
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_im_report
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run first because initView reads type and loadData reads reportUid;
        // initView must run before setupRecyclerView, which dereferences recyclerView with !!.
        initData()
        initView()

        setupRecyclerView()
        setupPhotoRecyclerView()
        loadData()
        //黑名单开关事件
        findViewById<SettingItemView>(R.id.report_black).setSwitchListener {
            // Blocking asks for confirmation through a dialog first, while unblocking is sent at
            // once.
            if (!isBlack) {
                PTPowerDialog.builder(this)
                        .setContent(R.string.after_block_you_will_cannot)
                        .setCancelText(R.string.cancel)
                        .setSureButton(R.string.blackened) { view: View? -> addBlack(true) }
                        .showDialog()
            } else {
                addBlack(false)
            }
        }

        setOnTakePhotoListener(object : TakePhotoActivity.OnTakePhotoListener {
            override fun onTakeSuccess(requestCode: Int, imagePath: String?) {
                // The progress shown here is dismissed only by the upload success or failure
                // callbacks.
                showProgress()
            }

            override fun onTakeFail(requestCode: Int) {
            }

            override fun onUploadSuccess(requestCode: Int, filePath: String?, url: String?) {
                dismissProgress()
                //添加四个之后 去掉加号并添加一张
                if (reasonPhotoAdapter!!.data.size == 4) {
                    //删除加号图
                    if (reasonPhotoAdapter!!.data[3].type == 1099) {
                        reasonPhotoAdapter!!.data.removeAt(3)
                    }
                    val photo = ReportPhoto()
                    photo.url = url
                    reasonPhotoAdapter!!.data.add(3, photo)
                    reasonPhotoAdapter!!.notifyDataSetChanged()
                } else {
                    val newPhotoBean = ReportPhoto()
                    newPhotoBean.url = url
                    // Inserts just before the last item, the add tile: [add] becomes [p1, add],
                    // then [p1, p2, add].
                    reasonPhotoAdapter!!.data.add(reasonPhotoAdapter!!.data.size - 1, newPhotoBean)
                    reasonPhotoAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onUploadFailure(requestCode: Int, filePath: String?) {
                dismissProgress()
            }

        })


    }

    private fun addBlack(isBlack: Boolean) {
        // Exactly one of the two lists is non-null, holding only reportUid, depending on whether
        // this is a block or an unblock.
        var adds: ArrayList<Long>? = null
        var dels: ArrayList<Long>? = null
        if (isBlack) adds = arrayListOf(reportUid) else dels = arrayListOf(reportUid)
        showProgress()
        // The relation is updated on behalf of the current user; the literal 1 is passed as it
        // stands.
        addObserver(MaiMaiAgent.userRelationUpdate(AppState.currentUser.get().lUid, 1, adds, dels)
                .subscribeWith(object : ResponseCallback<HttpResponse<EditRelaListRsp>>() {
                    override fun onSuccess(editRelaListRspHttpResponse: HttpResponse<EditRelaListRsp>) {
                        dismissProgress()
                        if (editRelaListRspHttpResponse.success) {
                            ToastUtils2.show(R.string.succeed)
                            // Switch and field change only on success, so a failed request leaves
                            // the switch at its old state; the parameter shadows the field, hence
                            // the qualified name on the next line.
                            findViewById<SettingItemView>(R.id.report_black).setSwitch(isBlack)
                            this@ReportActivity.isBlack = isBlack
                        }
                    }

                    override fun onFailure(e: BaseException) {
                        e.printStackTrace()
                        dismissProgress()
                        // The generic failure toast appears only when showServerMsg returns false.
                        if (!e.showServerMsg()) {
                            ToastUtils2.show(R.string.failed)
                        }
                    }

                }))
    }

    /**
     * 初始化加号图片列表
     */
    private fun setupPhotoRecyclerView() {
        // Four columns, so four photos, or three photos and the add tile, fill one row.
        val mLayoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.recycler_view_photos).layoutManager = mLayoutManager
        reasonPhotoAdapter = PhotoAdapter()
        findViewById<RecyclerView>(R.id.recycler_view_photos).adapter = reasonPhotoAdapter
        val bean = ReportPhoto()
        // 1099 marks the add tile; every other handler tells photos from the tile by this value.
        bean.type = 1099
        reasonPhotoAdapter!!.addData(bean)
        reasonPhotoAdapter?.addChildClickViewIds(R.id.report_photo_add, R.id.report_del, R.id.report_photo_add)
        reasonPhotoAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.report_del) {
                //加到4个时, 删除最后一个后加好示图
                if (reasonPhotoAdapter!!.data.size == 4 && reasonPhotoAdapter!!.data[3].type != 1099) {
                    reasonPhotoAdapter!!.data.removeAt(position)
                    val photo = ReportPhoto()
                    photo.type = 1099
                    reasonPhotoAdapter!!.data.add(photo)
                } else {
                    // Otherwise the add tile is already last, so only the tapped photo is removed.
                    reasonPhotoAdapter!!.data.removeAt(position)
                }
                reasonPhotoAdapter!!.notifyDataSetChanged()
            } else if (view.id == R.id.report_photo_add) {
                // Only 1007 is passed as the request code; the take and upload callbacks in
                // onCreate ignore it.
                showTakePhotoDialog(1007)
            }
        }
    }

    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = mLayoutManager
        reasonAdapter = ReasonAdapter(data)
        recyclerView!!.adapter = reasonAdapter
        reasonAdapter?.setOnItemClickListener { _, _, position ->
            val bean = reasonAdapter?.getItem(position)
            if (bean != null) {
                // Toggles the item held in the adapter, so any number of reasons can be chosen at
                // once.
                bean.selected = !bean.selected
            }
            reasonAdapter?.notifyItemChanged(position)
        }
    }

    private fun loadData() {
        addObserver(MaiMaiAgent.userProfile(UserSession.getUid(), reportUid)
                .subscribeWith(object : ResponseCallback<HttpResponse<GetUsrCardRsp?>>() {
                    override fun onSuccess(getUsrCardRspHttpResponse: HttpResponse<GetUsrCardRsp?>) {
                        if (getUsrCardRspHttpResponse.success) {
                            userdata = getUsrCardRspHttpResponse.data
                            // Block state counts as set only when the profile exists and eRela
                            // equals 1; on failure, or when success is false, the switch keeps its
                            // earlier state.
                            isBlack = userdata != null && userdata?.eRela == 1
                            findViewById<SettingItemView>(R.id.report_black).switchButton.isChecked = isBlack
                        }
                    }

                    override fun onFailure(e: BaseException) {
                    }

                }))
    }

    private fun initView() {
        mHeadView = findViewById<HeadView>(R.id.report_head)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        reportBtn = findViewById<TextView>(R.id.report_btn)
        reportEd = findViewById<EditText>(R.id.report_ed)
        reportCount = findViewById<TextView>(R.id.report_count)
        reportItem = findViewById<SettingItemView>(R.id.report_black)
        reportEd!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Shows the current length against 100, e.g. 12 characters become "12/100".
                reportCount!!.setText(editable.toString().length.toString() + "/100")
            }

        })

        // Both handled types set the same title; any other type keeps the layout's default title.
        if (type == 3) {
            mHeadView!!.setTitleText(getString(R.string.report))
        } else if (type == 2) {
            mHeadView!!.setTitleText(getString(R.string.report))
        }

        reportItem!!.setSwitch(isBlack)
        // onCreate sets the switch listener again after initView returns.
        reportItem!!.setSwitchListener { }
        reportBtn!!.setOnClickListener { view: View? -> report() }
    }

    private fun initData() {
        val intent = intent
        if (intent != null) {
            // Missing extras default to 0, which is what the shorter navToReport overloads leave
            // for activityId and referenceId.
            type = intent.getIntExtra("type", 0)
            reportUid = intent.getLongExtra("reportUid", 0)
            activityId = intent.getLongExtra("activityId", 0)
            referenceId = intent.getLongExtra("referenceId", 0)
        }
    }

    private fun report() {
        photos.clear()
        // Skips the add tile, so photos holds only the URLs of uploaded photos.
        for (bean in reasonPhotoAdapter!!.data) {
            if (bean.type != 1099) {
                photos.add(bean.url)
            }
        }
        var count = 0
        val stringBuilder = StringBuilder()
        for (bean in reasonAdapter!!.data) {
            if (bean.selected) {
                // Each chosen reason is followed by a semicolon, so choosing the first and the
                // last gives "first;last;" with a trailing separator.
                stringBuilder.append(bean.text).append(";")
                count++
            }
        }
        // At least one reason is required; with none chosen, nothing is sent.
        if (count < 1) {
            ToastUtils2.show(R.string.select_reason)
            return
        }
        addObserver(MaiMaiAgent.supportAccusationAccuse(reportUid, type, stringBuilder.toString(), reportEd!!.text.toString(), photos, activityId, referenceId)
                .subscribe({ reponse ->
                    if (reponse
                                    .success) {
                        ToastUtils2.show(R.string.succeed)
                        finish()
                    } else if (reponse.code == 400) {
                        ToastUtils2.show(reponse.message)
                    }
                }) { throwable ->
                    ToastUtils2.show(R.string.failed)
                })
    }

    /**
     * Holds a mutable copy of the given list, and its items are the ones toggled by the click
     * handler.
     */
    inner class ReasonAdapter(list: List<ReportReason>) : BaseQuickAdapter<ReportReason, BaseViewHolder>(R.layout.report_reason, list.toMutableList()) {

        override fun convert(helper: BaseViewHolder, item: ReportReason) {
            helper.setText(R.id.text_reason, item.text)
            // Only the check icon changes between the two states; the reason text is the same for
            // both.
            val selected_iv = helper.getViewOrNull<ImageView>(R.id.reason_selected)
            if (item.selected) {
                selected_iv?.setImageResource(R.drawable.reason_select)
            } else {
                selected_iv?.setImageResource(R.drawable.reason_unselected)
            }
        }
    }

    //    定义了加减号
    inner class PhotoAdapter : BaseQuickAdapter<ReportPhoto, BaseViewHolder>(R.layout.report_photo) {

        override fun convert(helper: BaseViewHolder, item: ReportPhoto) {
            val report_photo = helper.getViewOrNull<ImageView>(R.id.report_photo)
            val report_del = helper.getViewOrNull<ImageView>(R.id.report_del)
            val report_photo_add = helper.getViewOrNull<FrameLayout>(R.id.report_photo_add)
            // The add tile hides the photo and the delete button; INVISIBLE keeps their space, so
            // all cells in the grid stay the same size.
            if (item.type == 1099) {
                report_photo?.visibility = View.INVISIBLE
                report_del?.visibility = View.INVISIBLE
                report_photo_add?.visibility = View.VISIBLE
            } else {
                report_photo?.visibility = View.VISIBLE
                report_del?.visibility = View.VISIBLE
                report_photo_add?.visibility = View.INVISIBLE
                // Loads the photo from its uploaded URL, since ReportPhoto items made on upload
                // hold only the URL.
                ImageLoader2.load(this@ReportActivity, report_photo, item.url, 5)
            }
        }
    }

    companion object {
        /**
         * Leaves activityId and referenceId unset, so the report sends them as 0.
         */
        fun navToReport(context: Context?, type: Int, reportUid: Long) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("reportUid", reportUid)
            // The Intent is built even when context is null, but the page is then not started.
            context?.startActivity(intent)
        }

        fun navToReport(context: Context?, type: Int, reportUid: Long, activityId: Long) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("reportUid", reportUid)
            intent.putExtra("activityId", activityId)
            context?.startActivity(intent)
        }

        fun navToReport(context: Context?, type: Int, reportUid: Long, activityId: Long, referenceId: Long) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("reportUid", reportUid)
            intent.putExtra("activityId", activityId)
            intent.putExtra("referenceId", referenceId)
            context?.startActivity(intent)
        }
    }
}
