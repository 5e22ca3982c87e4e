/*
 * Shows a jackpot panel as a bottom dialog: once the view exists it requests the jackpot, and
 * setupData writes the amount, participants, ticket volume and card counts into the layout and
 * starts a countdown. Tapping doVol sends a combine request, and a non-null result is rendered
 * through the same setupData path. The one timer is kept in countDownTimer; each new countdown
 * cancels the previous one, and onDestroy cancels whatever is left.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.common.AppGlobals
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.gd.LotteryJackpot
import com.melnotia.maimai.utils.DateUtils
import com.melnotia.maimai.utils.ToastUtils2
import kotlin.jvm.JvmStatic
import android.widget.TextView

class PrizePoolFragment : BottomDialog() {
    /**
     * Holds at most one running timer, because startCountDown always stops the old one before it
     * assigns a new one.
     */
    var countDownTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    /**
     * Views are looked up again on each access, so every getter returns null once the fragment has
     * no view, and writes through `?.` then do nothing.
     */
    private fun text(id: Int): TextView? = view?.findViewById(id)
    private val back_btn: View? get() = view?.findViewById(R.id.back_btn)
    private val time get() = text(R.id.time)
    private val count get() = text(R.id.count)
    private val numpeople get() = text(R.id.numpeople)
    private val vol get() = text(R.id.vol)
    private val knum get() = text(R.id.knum)
    private val inum get() = text(R.id.inum)
    private val tnum get() = text(R.id.tnum)
    private val onum get() = text(R.id.onum)
    private val doVol get() = text(R.id.doVol)

    override fun getLayoutId(): Int {
        return R.layout.fragment_jianchi
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        back_btn?.setOnClickListener { view -> dismissAllowingStateLoss() }
    }

    private fun loadData() {
        MaiMaiAgent.fetchJackpot().subscribe(object : ResponseCallback<HttpResponse<LotteryJackpot>>() {
            // The response can come back after the view is gone, so the data is applied only while
            // a view still exists.
            override fun onSuccess(lotteryJackpotHttpResponse: HttpResponse<LotteryJackpot>?) {
                if (lotteryJackpotHttpResponse == null) {
                    return
                }
                val jackpot = lotteryJackpotHttpResponse.data
                if (jackpot != null && view != null) setupData(jackpot)
            }
        })
    }

    private fun startCountDown(durationInSecond: Long) {
        stopCountDown()
        // The duration arrives in seconds and is converted to milliseconds, with one tick per
        // second.
        countDownTimer = object : CountDownTimer(durationInSecond * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The format is built in UTC so the remaining milliseconds print as a plain
                // duration, but hours wrap at 24 and whole days are added separately below.
                val format =
                    DateUtils.format(millisUntilFinished, "HH:mm:ss", DateUtils.UTC)
                // Integer division gives whole days. For example, 90,000,000 ms divides to 1, so
                // the text reads "1 <day> 01:00:00"; any value under one day gets no prefix.
                val i = millisUntilFinished / oneDay
                val day: String =
                    if (i == 1L) "1 " + AppGlobals.ResourceUtils.getString(R.string.day) + " "
                    else if (i > 1L) {
                        java.lang.String.valueOf(i) + " " + AppGlobals.ResourceUtils.getString(
                            R.string.days
                        ) + " "
                    } else ""
                time?.text = "$day$format"
            }

            override fun onFinish() {}
        }
        countDownTimer?.start()
    }

    /**
     * 86,400,000 ms, one day.
     */
    val oneDay = 24 * 3600 * 1000L

    private fun stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the timer from ticking after the fragment is destroyed.
        stopCountDown()
    }

    /**
     * Called again after each successful combine, so it restarts the countdown and replaces the
     * doVol click listener rather than adding a second one.
     */
    private fun setupData(it: LotteryJackpot) {
        count?.text = it.amount.toString()
        startCountDown(it.countDownTime)
        numpeople?.text =
            it.participant.toString()
        vol?.text =
            AppGlobals.ResourceUtils.getString(R.string.My_lottery_volume) + it.ticket
        // Only card types 15 to 18 are shown, one view each; other types are ignored, and a null
        // list leaves those views unchanged.
        it.cards?.forEachIndexed { index, jackpotCard ->
            when (jackpotCard.type) {
                15 -> knum?.text =
                    jackpotCard.quantity.toString() + ""
                16 -> inum?.text =
                    jackpotCard.quantity.toString() + ""
                17 -> tnum?.text =
                    jackpotCard.quantity.toString() + ""
                18 -> onum?.text =
                    jackpotCard.quantity.toString() + ""
                else -> {}
            }
        }
        doVol?.setOnClickListener {
                MaiMaiAgent.doCombineJackpot()
                    .subscribe(object : ResponseCallback<HttpResponse<LotteryJackpot>>() {
                        override fun onSuccess(lotteryJackpotHttpResponse: HttpResponse<LotteryJackpot>?) {
                            if (lotteryJackpotHttpResponse == null) {
                                return
                            }
                            val jackpot2 = lotteryJackpotHttpResponse.data
                            if (jackpot2 != null) {
                                // The success toast still shows when the view is gone; only the
                                // re-render is skipped.
                                if (view != null) setupData(jackpot2)
                                ToastUtils2.show(R.string.succeed)
                            }
                        }

                        override fun onFailure(e: BaseException?) {
                            // The generic message appears only when the exception does not show
                            // the server's own message; a null exception shows nothing.
                            if (e != null && !e.showServerMsg()) {
                                ToastUtils2.show(R.string.something_is_wrong)
                            }
                        }
                    })
            }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            PrizePoolFragment().apply {
                // No arguments are passed, so the Bundle is empty.
                arguments = Bundle().apply {}
            }
    }
}
