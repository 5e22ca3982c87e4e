/*
 * Shows the couple relationship of the user whose uid arrives in the intent, falling back to the
 * logged-in user. On creation it requests relationIntro and shows either the empty panel or the
 * content panel, filled from the first relationship: a gift hint, the heart value and a profile on
 * each side. On the user's own page the more button opens RemoveRelaPop, whose callback opens
 * RemoveCpDialog. The activity is the dialog's Callback: onCallback checks the typed confirmation
 * word, sends relationRelease and, on success, switches back to the empty panel. The uid field and
 * the current popup in pop are the state these steps share.
 */
package com.melnotia.maimai.module.friendship

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dallevex.keke.R
import com.melnotia.maimai.UserSessionHelper as UserSession
import com.melnotia.maimai.analytics.EventTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import com.melnotia.maimai.module.gift.GiftCache
import com.melnotia.maimai.module.launch.LaunchHelper
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.RelationshipDetails
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.UserLevelView
import com.melnotia.maimai.utils.AmountFormatter
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.RedDotManager
import com.melnotia.maimai.utils.ToastUtils2

/**
 * Implementing Callback<RemoveCpDialog, EditText> lets the confirmation dialog pass back both
 * itself and its input field, so breakUp can read the text and later dismiss the dialog.
 */
class CoupleActivity : TakePhotoActivity(), Callback<RemoveCpDialog, EditText> {

    /**
     * Starts as the session uid and is overwritten by initData; setupView compares it with the
     * session uid to decide whether removal is offered.
     */
    var uid: Long = UserSession.getUid()
    /**
     * Kept so showRemoveMenu can dismiss an older popup before making a new one, and so a
     * successful break-up can close it.
     */
    var pop: RemoveRelaPop? = null
    var giftName = ""

    override fun onCallback(sender: RemoveCpDialog?, data: EditText?) {
        breakUp(sender, data)
    }

    private fun breakUp(dialog: RemoveCpDialog?, et: EditText?) {
        // A null field makes the text null, and toString turns that into the string "null" rather
        // than throwing.
        val input = et?.text.toString()
        // The comparison ignores case, so the breakup word typed in upper or lower case passes;
        // any mismatch shows the cp_breakup toast and sends no request.
        if (!ResourceUtils.getString(R.string.breakup).equals(input, ignoreCase = true)) {
            ToastUtils2.show(R.string.cp_breakup)
            return
        }
        addObserver(MaiMaiAgent.relationRelease().subscribeWith(object : ResponseCallback<HttpResponse<String>>() {

            public override fun onSuccess(response: HttpResponse<String>?) {
                showBreakUpResult(response)
            }

            // The generic failure toast appears only when showServerMsg returns false.
            public override fun onFailure(e: BaseException?) {
                if (!e?.showServerMsg()!!) {
                    ToastUtils2.show(R.string.failed)
                }
            }

            // Switches to the same empty panel shown when nothing loads, then closes both the
            // dialog and the popup; the response body is not read.
            private fun showBreakUpResult(response: HttpResponse<String>?) {
                ToastUtils2.show(R.string.succeed)
                findViewById<FrameLayout>(R.id.cp_empty).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.cp_content).visibility = View.GONE
                dialog?.dismissAllowingStateLoss()
                pop?.dismiss()

            }
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run before loadData so the request uses the uid from the intent instead of
        // the default.
        initData()
        loadData()
        // Both calls run on every creation, whether or not the load later succeeds.
        RedDotManager.setRead("personal", "couple", true)
        EventTracker.track("Show_Couple")
    }

    private fun initData() {
        // With no "uid" extra the session uid is kept, so the screen shows the user's own
        // relationship.
        uid = intent.getLongExtra("uid", UserSession.getUid())
    }

    private fun loadData() {
        // Only the first element of the returned list is ever displayed.
        addObserver(MaiMaiAgent.relationIntro(uid).subscribeWith(object : ResponseCallback<HttpResponse<List<RelationshipDetails>>>() {

            public override fun onSuccess(response: HttpResponse<List<RelationshipDetails>>?) {
                showRelationIntro(response)
            }

            public override fun onFailure(e: BaseException?) {
                e?.showServerMsg()
                // Any failure leaves the empty panel visible, after whatever server message
                // showServerMsg shows.
                findViewById<FrameLayout>(R.id.cp_empty).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.cp_content).visibility = View.GONE
            }

            private fun showRelationIntro(response: HttpResponse<List<RelationshipDetails>>?) {
                // A non-empty list shows the content panel; an empty list falls through to the
                // empty panel below.
                if (response?.data?.size!! > 0) {
                    findViewById<FrameLayout>(R.id.cp_empty).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.cp_content).visibility = View.VISIBLE
                    val relationshipDetails = response.data?.get(0)
                    // When the gift is not in GiftCache, the hint and the find-ring link are
                    // skipped, but the heart value and profiles are still filled in.
                    val gift = GiftCache.get(relationshipDetails?.giftId!!)
                    if (gift != null) {
                        // Put the quoted gift name into the hint's "giftname" placeholder
                        val hint = ResourceUtils.getString(R.string.cp_hint)
                                .replace("giftname", '"'.toString() + gift.giftName + '"', false)
                        // The icon position is looked up after the name is substituted, so it
                        // counts the quoted name's length; indexOf gives -1 when the hint has no
                        // "gifticon" marker.
                        val index = hint.indexOf("gifticon")
                        val sb = SpannableStringBuilder(hint)
                        // The builder and the marker position go to GiftIconCallback, which
                        // ImageLoader2 receives as the target for the gift image at gUrl.
                        ImageLoader2.load(baseActivity,
                                gift.gUrl, GiftIconCallback(this@CoupleActivity, sb, index))
                        findViewById<TextView>(R.id.cp_how_find_ring).text = getString(R.string.how_to_find_ring, "" + gift.giftName)
                        // Assigning flags replaces every existing paint flag with the underline
                        // flag alone, which is why anti-aliasing is switched back on next.
                        findViewById<TextView>(R.id.cp_how_find_ring).paint.flags = Paint.UNDERLINE_TEXT_FLAG
                        findViewById<TextView>(R.id.cp_how_find_ring).paint.isAntiAlias = true
                        findViewById<TextView>(R.id.cp_how_find_ring).setOnClickListener { v -> openFindRing(this@CoupleActivity, v) }
                    }
                    findViewById<TextView>(R.id.cp_heart_value).text = AmountFormatter.format(relationshipDetails.relationValue)
                    // Without a target the empty panel replaces the content, even though the heart
                    // value was just set.
                    if (relationshipDetails.target != null) {
                        setupView(relationshipDetails)
                    } else {
                        findViewById<FrameLayout>(R.id.cp_empty).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.cp_content).visibility = View.GONE
                    }
                } else {
                    findViewById<FrameLayout>(R.id.cp_empty).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.cp_content).visibility = View.GONE
                }
            }

        }))
    }

    /**
     * The visitor fills the left side and the target the right, with matching badges, avatars,
     * names, IDs and levels.
     */
    fun setupView(relationshipDetails: RelationshipDetails) {
        // The more button, the only way into removal here, appears only when the page shows the
        // logged-in user's own uid.
        if (uid == UserSession.getUid()) {
            findViewById<ImageView>(R.id.cp_more).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cp_more).visibility = View.GONE
        }
        // An iGender of 2 selects the boy drawable with its background colour and 1 the girl
        // drawable with its own; any other value hides the badge. The right side below uses the
        // same mapping.
        if (relationshipDetails.visitor.iGender == 2) {
            findViewById<PowerImageView>(R.id.left_sex).setBgColor(Color.parseColor("#FF36BCFF"))
            findViewById<PowerImageView>(R.id.left_sex).setImageResource(R.drawable.boy)
            findViewById<PowerImageView>(R.id.left_sex).visibility = View.VISIBLE
        } else if (relationshipDetails.visitor.iGender == 1) {
            findViewById<PowerImageView>(R.id.left_sex).setBgColor(Color.parseColor("#FFFF7397"))
            findViewById<PowerImageView>(R.id.left_sex).setImageResource(R.drawable.girl)
            findViewById<PowerImageView>(R.id.left_sex).visibility = View.VISIBLE
        } else {
            findViewById<PowerImageView>(R.id.left_sex).visibility = View.GONE
        }

        if (relationshipDetails.target.iGender == 2) {
            findViewById<PowerImageView>(R.id.cp_right_sex).setBgColor(Color.parseColor("#FF36BCFF"))
            findViewById<PowerImageView>(R.id.cp_right_sex).setImageResource(R.drawable.boy)
            findViewById<PowerImageView>(R.id.cp_right_sex).visibility = View.VISIBLE
        } else if (relationshipDetails.target.iGender == 1) {
            findViewById<PowerImageView>(R.id.cp_right_sex).setBgColor(Color.parseColor("#FFFF7397"))
            findViewById<PowerImageView>(R.id.cp_right_sex).setImageResource(R.drawable.girl)
            findViewById<PowerImageView>(R.id.cp_right_sex).visibility = View.VISIBLE
        } else {
            findViewById<PowerImageView>(R.id.cp_right_sex).visibility = View.GONE
        }

        // Both avatars fall back to ic_mine_avatar when the image is missing.
        ImageLoader2.loadAvatar(this, findViewById<SafeImageView>(R.id.cp_left), relationshipDetails.visitor.sAvatar, R.drawable.ic_mine_avatar)
        ImageLoader2.loadAvatar(this, findViewById<SafeImageView>(R.id.cp_right), relationshipDetails.target.sAvatar, R.drawable.ic_mine_avatar)
        findViewById<SafeImageView>(R.id.cp_left).setOnClickListener { v -> openVisitorProfile(this@CoupleActivity, relationshipDetails, v) }
        findViewById<SafeImageView>(R.id.cp_right).setOnClickListener { v -> openTargetProfile(this@CoupleActivity, relationshipDetails, v) }
        findViewById<TextView>(R.id.cp_left_name).text = relationshipDetails.visitor.sNick
        findViewById<TextView>(R.id.cp_right_name).text = relationshipDetails.target.sNick
        // IDs are formatted through the id_s string with iMMId turned into text.
        findViewById<TextView>(R.id.cp_left_id).text = getString(R.string.id_s, "" + relationshipDetails.visitor.iMMId)
        findViewById<TextView>(R.id.cp_right_id).text = getString(R.string.id_s, "" + relationshipDetails.target.iMMId)

        // Each level view gets the aristocracy level and icon, then the rich and charm levels, in
        // that order.
        findViewById<UserLevelView>(R.id.cp_left_level).setLevels(relationshipDetails.visitor.aristocracyLevel,relationshipDetails.visitor.aristocracyIcon, relationshipDetails.visitor.iRichLevel, relationshipDetails.visitor.iCharmLevel)
        findViewById<UserLevelView>(R.id.cp_right_level).setLevels(relationshipDetails.target.aristocracyLevel,relationshipDetails.target.aristocracyIcon, relationshipDetails.target.iRichLevel, relationshipDetails.target.iCharmLevel)
        findViewById<ImageView>(R.id.cp_more).setOnClickListener { v -> showRemoveMenu(this@CoupleActivity, v) }
    }

    /**
     * Sets the status bar colour and light mode directly, then returns false.
     */
    override fun useImmersionMode(): Boolean {
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.app_fg_status))
        StatusBarUtils.setLightMode(this, false)
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_couple
    }

    companion object {

        /**
         * The uid is stored under the "uid" extra that initData reads.
         */
        fun start(context: Context?, uid: Long) {
            val intent = Intent(context, CoupleActivity::class.java)
            intent.putExtra("uid", uid)
            context?.startActivity(intent)
        }

        private fun openFindRing(activity: CoupleActivity, v: View) {
            FindRingDialog.show(activity.baseActivity)
        }

        private fun openVisitorProfile(activity: CoupleActivity, relationshipDetails: RelationshipDetails, v: View) {
            LaunchHelper.openProfile(activity, relationshipDetails.visitor.lUid)
        }

        private fun openTargetProfile(activity: CoupleActivity, relationshipDetails: RelationshipDetails, v: View) {
            LaunchHelper.openProfile(activity, relationshipDetails.target.lUid)
        }

        /**
         * Dismissing the old popup first keeps at most one open; choosing its entry leads to
         * showRemoveDialog.
         */
        private fun showRemoveMenu(activity: CoupleActivity, v: View) {
            activity.pop?.dismiss()
            activity.pop = RemoveRelaPop(activity) { sender, data -> showRemoveDialog(activity, sender, data) }
            activity.pop?.show(v)
        }

        private fun showRemoveDialog(activity: CoupleActivity, sender: Int?, data: View?) {
            // Showing with state loss allowed lets the dialog open even after the activity has
            // saved its state; the dialog's input comes back through onCallback.
            RemoveCpDialog.newInstance().showAllowingStateLoss(activity.baseActivity.supportFragmentManager, "RemoveCpDialog")
        }
    }
}
