/*
 * Shows a fan group's summary for the host id passed in the launch intent. It then picks one of
 * two fragments, depending on whether that group reports the user as joined. onCreate reads the
 * id, binds the header views and only then starts the request, because the response callback
 * writes into those view fields. Click listeners open a ranking web page or the member list for
 * the same host id. The companion launcher is the way to supply that id.
 */
package com.melnotia.maimai.regiment.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnotia.maimai.components.AppRouter as ProfileNavigator
import com.melnotia.maimai.UrlConfig
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.regiment.R
import com.melnotia.maimai.regiment.api.RegimentRequests as RegimentApi
import com.melnotia.maimai.regiment.bean.RegimentInfo
import com.melnotia.maimai.regiment.fragment.ActivityJoinedFragment
import com.melnotia.maimai.regiment.fragment.ActivityJoiningFragment
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.HeadView
import com.melnotia.maimai.utils.AmountFormatter

class RegimentInfoActivity : BaseActivity() {
    private var headView: HeadView? = null
    private var avatarIv: ImageView? = null
    private var nameTv: TextView? = null
    private var gapValueTv: TextView? = null
    private var scoreTv: TextView? = null
    private var rankTv: TextView? = null
    private var peopleTv: TextView? = null
    /**
     * Stays 0 when the intent carries no id; both the request and the member-list click use this
     * value.
     */
    private var hostUid: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_regimentinfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is only overwritten when the extra exists, and getLongExtra falls back to 0 as
        // well.
        if (intent != null && intent.hasExtra(
                KEY_UID
            )
        ) hostUid = intent?.getLongExtra(
            KEY_UID,
            0
        ) ?: 0L
        // initView has to run before initData; otherwise the callback's safe calls on still-null
        // view fields would silently skip every update.
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // The matching dismissProgress call is in the callback's onFinish.
        showProgress()
        fetchRegimentInfo()
    }

    fun fetchRegimentInfo() {
        // The subscription is handed to addObserver rather than kept here.
        addObserver(
            RegimentApi.getRegimentInfo(hostUid).subscribeWith(object : ResponseCallback<HttpResponse<RegimentInfo>>() {
                override fun onSuccess(res: HttpResponse<RegimentInfo>?) {
                    super.onSuccess(res)
                    val info = res?.data
                    // The header is filled before the fragment is chosen, even for a null body; in
                    // that case every counter reads "0".
                    setUpHeader(info)
                    // A null body takes the else branch, so
                    // ActivityJoiningFragment.createArguments receives null.
                    if (info != null && info.joined) {
                        setFragment(
                            ActivityJoinedFragment::class.java,
                            R.id.layout_fragment,
                            "ActivityJoinedFragment",
                            ActivityJoinedFragment.getBundle(info)
                        )
                    } else {
                        setFragment(
                            ActivityJoiningFragment::class.java,
                            R.id.layout_fragment,
                            "ActivityJoiningFragment",
                            ActivityJoiningFragment.createArguments(info)
                        )
                    }
                }

                override fun onFailure(e: BaseException?) {
                    super.onFailure(e)
                    // On failure only the server message is shown; the header and fragment area
                    // keep whatever they held before.
                    e?.showServerMsg()
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissProgress()
                }
            })
        )
    }

    private fun setUpHeader(info: RegimentInfo?) {
        ImageLoader2.loadImage(this, avatarIv, info?.fansGroupHostInfo?.hostAvatar)
        nameTv?.setText(info?.fansGroupHostInfo?.groupName)
        // A missing gap value is treated as 0 and still goes into the sentence below.
        val gapValue = info?.fansGroupHostInfo?.gapValue ?: 0L
        // Rank 1 shows a fixed top-rank string instead of the gap. A null rank is not equal to 1,
        // so it falls into the gap branch. For example, rank 3 with a gap of 120 puts "120" into
        // regiment_gap_value, and highlight colours that same "120" inside the result.
        if (info?.fansGroupHostInfo?.groupRank == 1) {
            gapValueTv?.setText(ResourceUtils.getString(R.string.current_rank_top1))
        } else {
            val text =
                ResourceUtils.getString(R.string.regiment_gap_value, *arrayOf<Any>(gapValue.toString()))
            gapValueTv?.setText(
                AmountFormatter.highlight(
                    text,
                    gapValue.toString(),
                    Color.parseColor("#84F8FE")
                )
            )
        }
        // Each counter falls back to 0 and is shown as plain digits, without AmountFormatter.
        scoreTv?.setText((info?.fansGroupHostInfo?.groupIntimacyValue ?: 0).toString())
        rankTv?.setText((info?.fansGroupHostInfo?.groupRank ?: 0).toString())
        peopleTv?.setText((info?.fansGroupHostInfo?.groupFansNum ?: 0).toString())
    }

    private fun initListener() {
        // The score and rank panels open the same ranking URL, passing an empty second argument.
        findViewById<View>(R.id.layout_score)?.setOnClickListener {
            ProfileNavigator.navigate(context, "", UrlConfig.Web.REGIMENT_RANK_URL)
        }
        findViewById<View>(R.id.layout_rank)?.setOnClickListener {
            ProfileNavigator.navigate(context, "", UrlConfig.Web.REGIMENT_RANK_URL)
        }
        findViewById<View>(R.id.layout_people)?.setOnClickListener {
            // Opens the member list for this host, passing 0 as its third argument.
            RegimentMemberActivity.startActivity(context, hostUid, 0)
        }
    }

    private fun initView() {
        headView = findViewById(R.id.head_regimentinfo)
        avatarIv = findViewById(R.id.iv_avatar)
        nameTv = findViewById(R.id.tv_name)
        gapValueTv = findViewById(R.id.tv_gap_name)
        scoreTv = findViewById(R.id.tv_num_score)
        rankTv = findViewById(R.id.tv_num_rank)
        peopleTv = findViewById(R.id.tv_num_people)
    }

    companion object {
        private const val KEY_UID = "KEY_UID"
        fun startActivity(context: Context?, hostUid: Long) {
            val intent = Intent(context, RegimentInfoActivity::class.java)
            // An Application context has no task of its own, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(KEY_UID, hostUid)
            // With a null context nothing is started.
            context?.startActivity(intent)
            // The custom transition is applied only when the caller is itself an Activity.
            if (context is Activity) {
                context.overridePendingTransition(
                    R.anim.activity_splash_in,
                    R.anim.activity_splash_out
                )
            }
        }
    }
}
