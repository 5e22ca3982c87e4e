/*
 * Lets the user build and submit a live event made of one topic, up to three requirements, a start
 * time, a call-fans flag and a short text. On start the activity sets the shared companion
 * calendar, wires the views, binds both adapters and fetches the topic and requirement options
 * through MaiMaiAgent.activityConfig. Taps on list rows edit the topics and reqs lists, and both
 * adapters colour each row by whether it is in those lists, so every edit ends with
 * notifyDataSetChanged. The date and time dialog fragments write straight into the companion
 * calendar and then ask the activity to refresh its label. Publishing sends everything in one
 * request, and on success it closes the screen and posts two bus events.
 */
package com.melnotia.maimai.module.tablive

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.PTBaseAdapter
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.event.EventBusHelper as EventBus
import com.melnotia.maimai.events.LivePublishEvent
import com.melnotia.maimai.events.RecommendJoinEvent
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.live.ActivityPublish
import com.melnotia.maimai.net.model.live.ActivityRequire
import com.melnotia.maimai.net.model.live.ActivityTopic
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.widget.powerful.PowerTextView
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2


import java.util.ArrayList
import java.util.Calendar

class LivePublishActivity : TakePhotoActivity() {

    /**
     * Both adapters are created in setupRecyclerView, so they are null until onCreate reaches that
     * step, and callers use safe calls.
     */
    private var topicAdapter: TopicAdapter? = null
    var reqAdapter: ReqAdapter? = null

    /**
     * Toggled by the call_fans icon and sent unchanged with the publish request.
     */
    var callFans: Boolean = false
    /**
     * Chosen topics; the click handler keeps at most one entry, and publish sends only the first.
     */
    val topics = ArrayList<ActivityTopic>()
    /**
     * Chosen requirements, capped at three by the click handler; adapters find selected rows with
     * contains, which uses the model's equals.
     */
    val reqs = ArrayList<ActivityRequire>()
    /**
     * Each view is looked up on first access and then cached by lazy.
     */
    private val topic_recycler_view by lazy { findViewById<RecyclerView>(R.id.topic_recycler_view) }
    private val req_recycler_view by lazy { findViewById<RecyclerView>(R.id.req_recycler_view) }
    private val datetime by lazy { findViewById<View>(R.id.datetime) }
    private val live_datetime by lazy { findViewById<TextView>(R.id.live_datetime) }
    private val call_fans by lazy { findViewById<ImageView>(R.id.call_fans) }
    private val report_ed by lazy { findViewById<EditText>(R.id.report_ed) }
    private val report_count by lazy { findViewById<TextView>(R.id.report_count) }
    private val report_btn by lazy { findViewById<View>(R.id.report_btn) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The event starts 30 minutes from now unless another time is picked.
        if (savedInstanceState == null) {
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.add(Calendar.MINUTE, 30)
        } else {
            // After recreation the saved time wins; if the key is missing, the calendar keeps its
            // current value.
            calendar.timeInMillis = savedInstanceState.getLong(KEY_START_TIME, calendar.timeInMillis)
        }
        // Order matters: initView formats the calendar into the label, so the calendar must be set
        // first, and loadData's callback fills the adapters that setupRecyclerView creates.
        initData()
        initView()
        setupRecyclerView()
        loadData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the start time goes into the bundle; topic, requirement and call-fans choices are
        // not saved.
        outState.putLong(KEY_START_TIME, calendar.timeInMillis)
    }

    private fun setupRecyclerView() {
        topicAdapter = TopicAdapter()
        reqAdapter = ReqAdapter()

        topicAdapter?.bindToRecyclerView(topic_recycler_view)
        reqAdapter?.bindToRecyclerView(req_recycler_view)

        topicAdapter?.addChildClickViewIds(R.id.live_item_publish)
        // Topics are single choice: with [A] chosen, tapping B gives [B], and tapping B again
        // gives [].
        topicAdapter?.setOnItemChildClickListener { adapter, _, position ->
            val item: ActivityTopic = adapter.getItem(position) as ActivityTopic
            if(topics.contains(item)){
                topics.remove(item)
            }else{
                topics.clear()
                topics.add(item)
            }
            adapter.notifyDataSetChanged()
        }

        reqAdapter?.addChildClickViewIds(R.id.live_item_publish)
        reqAdapter?.setOnItemChildClickListener { adapter, _, position ->
            val item: ActivityRequire = adapter.getItem(position) as ActivityRequire
            // Tapping a chosen requirement always removes it; with three already chosen, a fourth
            // tap shows a toast and returns before the list or the rows change.
            if(reqs.contains(item)){
                reqs.remove(item)
            }else{
                if(reqs.size >= 3){
                    ToastUtils2.show("must <= 3")
                    return@setOnItemChildClickListener
                }
                reqs.add(item)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * On success both adapters' data are cleared and refilled, so the server lists replace
     * whatever was shown before.
     */
    private fun loadData(){
        addObserver(MaiMaiAgent.activityConfig().subscribeWith(object : ResponseCallback<HttpResponse<ActivityPublish>>(){
            override fun onSuccess(http: HttpResponse<ActivityPublish>?) {
                topicAdapter?.data?.clear()
                reqAdapter?.data?.clear()
                topicAdapter?.addData(http?.data?.topicList!!)
                reqAdapter?.addData(http?.data?.requireList!!)
            }

            // On failure both lists stay as they were and an error message is shown.
            override fun onFailure(e: BaseException?) {
                // The generic failure toast appears when e is null or showServerMsg returns false.
                if (e?.showServerMsg() != true) {
                    ToastUtils2.show(R.string.failed)
                }
            }
        }))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_live_publish
    }

    private fun initView(){
        datetime.setOnClickListener {
            showDatePickerDialog()
        }

        // Shows the start time set in onCreate; later changes arrive through onSetDatetime.
        live_datetime.text = DateUtils.format(calendar.time)

        // Each tap flips callFans and swaps the icon to match the new value.
        call_fans.setOnClickListener {
            if(callFans){
                callFans = false
                call_fans.setImageResource(R.drawable.call_fans)
            }else{
                callFans = true
                call_fans.setImageResource(R.drawable.call_fans_select)
            }
        }

        report_ed!!.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable) {
                // Shows the current length over 100, e.g. 7 characters gives 7/100; this listener
                // only displays the count.
                report_count!!.text = "${editable.toString().length}/100"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        report_btn.setOnClickListener {
            publish()
        }
    }

    /**
     * Requires a chosen topic, collects requirement ids in the order they were picked, then sends
     * one request.
     */
    private fun publish(){
        if(topics.size < 1){
            ToastUtils2.show(R.string.please_choose_topic)
            return
        }

        val reqIds = mutableListOf<Int>()
        reqs.forEach {
            reqIds.add(it.requireId)
        }

        // The start time is sent in whole seconds: 90,500 ms becomes 90 after integer division.
        addObserver(MaiMaiAgent.activityPublish(
            topics[0].topicId,
            calendar.timeInMillis / 1000,
            callFans,
            report_ed.text.toString(),
            reqIds
        ).subscribeWith(object : ResponseCallback<HttpResponse<String>>(){
            // On success the screen closes and LivePublishEvent and RecommendJoinEvent are posted
            // through EventBusHelper.
            override fun onSuccess(http: HttpResponse<String>?) {
                ToastUtils2.show(R.string.succeed)
                finish()
                EventBus.post(LivePublishEvent())
                EventBus.post(RecommendJoinEvent())
            }

            override fun onFailure(e: BaseException?) {
                // The generic failure toast is shown when showServerMsg reports that no server
                // message was shown.
                val ret = e?.showServerMsg()
                if(!ret!!){
                    ToastUtils2.show(R.string.failed)
                }
            }
        }))
    }

    // 弹出时间选择器
    fun showTimePickerDialog() {
        val newFragment = TimePickerFragment()
        newFragment.show(supportFragmentManager, "timePicker")
    }
    // 弹出日期选择器
    fun showDatePickerDialog() {
        val newFragment = DatePickerFragment()
        newFragment.show(supportFragmentManager, "datePicker")
    }

     /**
      * Reads its defaults from the companion calendar and writes its result back there, then casts
      * its host, so it must be shown from a LivePublishActivity or the cast throws
      * ClassCastException.
      */
     class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

        override fun onDestroyView() {
            super.onDestroyView()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Use the stored publish time as the default values for the picker
            val hour = calendar.get(Calendar.HOUR_OF_DAY);
            val minute = calendar.get(Calendar.MINUTE);
            return TimePickerDialog(activity, this, hour, minute,
                    DateFormat.is24HourFormat(activity))
        }
        override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
            // Only hour and minute change; the date, seconds and milliseconds keep their previous
            // values.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            (activity as LivePublishActivity).onSetDatetime()
        }
    }

    /**
     * Called by the time picker after it edits the calendar, so the label shows both the picked
     * date and time.
     */
    fun onSetDatetime() {
        live_datetime.text = DateUtils.format(calendar.time)
    }
    // 日期选择器
    class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

        override fun onDestroyView() {
            super.onDestroyView()
        }

        /**
         * DatePickerDialog and Calendar both count months from zero, so the month passes through
         * unchanged in both directions.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Use the stored publish date as the default date in the picker
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Create a new instance of DatePickerDialog and return it
            return DatePickerDialog(activity!!, this, year, month, day)
        }

        /**
         * show() commits its fragment transaction asynchronously, so the date below is written
         * before the time dialog reads the calendar to build itself.
         */
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
            // The time picker follows the date picker
            (activity as LivePublishActivity).showTimePickerDialog()
            // This three-argument set leaves hour and minute untouched until the time picker
            // overwrites them.
            calendar.set(year, month, day)
        }
    }

    /**
     * Sets a white status bar with light mode turned on and returns false.
     */
    override fun useImmersionMode(): Boolean {
        StatusBarUtils.setStatusBarColor(this@LivePublishActivity, resources.getColor(R.color.white))
        StatusBarUtils.setLightMode(this@LivePublishActivity, true)
        return false
    }

    private fun initData(){

    }

    /**
     * An inner class, so convert can read the activity's topics list; chosen rows get the
     * highlight background and white text, and other rows get grey colours.
     */
    inner class TopicAdapter : PTBaseAdapter<ActivityTopic, BaseViewHolder>(R.layout.activity_item_public) {
        override fun convert(helper: BaseViewHolder?, item: ActivityTopic?) {
            helper?.setText(R.id.live_item_publish, item?.topic)
            var text = helper?.getViewOrNull<PowerTextView>(R.id.live_item_publish)
            if(topics.contains(item)){
                text?.setBgColor(Color.parseColor("#FF04DEC8"))
                text?.setTextColor(Color.parseColor("#FFFFFFFF"))
            }else{
                text?.setBgColor(Color.parseColor("#FFF5F5F5"))
                text?.setTextColor(Color.parseColor("#FF6C7887"))
            }
        }
    }

    /**
     * Uses the same layout and highlight rule as TopicAdapter, but checks rows against reqs.
     */
    inner class ReqAdapter : PTBaseAdapter<ActivityRequire, BaseViewHolder>(R.layout.activity_item_public) {
        override fun convert(helper: BaseViewHolder?, item: ActivityRequire?) {
            helper?.setText(R.id.live_item_publish, item?.require)
            var text = helper?.getViewOrNull<PowerTextView>(R.id.live_item_publish)
            if(reqs.contains(item)){
                text?.setBgColor(Color.parseColor("#FF04DEC8"))
                text?.setTextColor(Color.parseColor("#FFFFFFFF"))
            }else{
                text?.setBgColor(Color.parseColor("#FFF5F5F5"))
                text?.setTextColor(Color.parseColor("#FF6C7887"))
            }
        }
    }

    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores the start time in milliseconds.
         */
        private const val KEY_START_TIME = "live_start_time"

        /**
         * A single Calendar shared by the activity and both picker fragments for the whole
         * process, so a value from an earlier visit stays until onCreate resets it.
         */
        val calendar: Calendar = Calendar.getInstance()

        /**
         * Starts the screen with no extras; every field is set up in onCreate.
         */
        fun navPublish(context: Context?){
            val intent = Intent(context, LivePublishActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
