/*
 * Builds a still frame of the race inside a white border. It places one car icon for each round
 * car along the track according to that car's latest progress, sets a highlight band behind the
 * leading car, and lays a strip of grass tiles along the bottom. Nothing inside is added until
 * show is called, and show reads the current race info from CarDataHub, so that info must already
 * be set.
 */
package com.melnotia.maimai.car.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.melnotia.maimai.car.CarDataHub
import com.melnotia.maimai.car.R
import com.melnotia.maimai.car.bean.RoundCar
import com.melnotia.maimai.common.AppGlobals.ListUtils as CollectionUtils
import com.melnotia.maimai.common.AppGlobals.ResourceUtils as DisplayUtils
import com.melnotia.maimai.ui.ScreenUtils
import com.melnotia.maimai.ui.glide.ImageLoader
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout

/**
 * Des:录制压帧画面
 */
class CaptureLayout : PowerFrameLayout {
    /**
     * Each constructor sets only a 6dp white border; the cars and grass are added later by show.
     */
    constructor(context: Context) : super(context) {
        setBorderColor(DisplayUtils.getColor(R.color.white))
        setBorderWidth(DisplayUtils.dp(6f))
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        setBorderColor(DisplayUtils.getColor(R.color.white))
        setBorderWidth(DisplayUtils.dp(6f))
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleRes: Int) : super(context, attributeSet, defStyleRes) {
        setBorderColor(DisplayUtils.getColor(R.color.white))
        setBorderWidth(DisplayUtils.dp(6f))
    }

    fun show() {
        visibility = View.VISIBLE
        layoutCarTracks()
        //添加草坪
        val context = context
        val grassBg = CarBackgroundView(context)
        // The grass strip is 27dp tall and pinned to the bottom, and because it is added after the
        // cars it draws above them.
        grassBg.loadTiles(R.mipmap.bg_car_grass_1, R.mipmap.bg_car_grass_2, DisplayUtils.dp(27f))
        val grassBgLP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp(27f))
        grassBgLP.gravity = Gravity.BOTTOM
        addView(grassBg, grassBgLP)
    }

    private fun layoutCarTracks() {
        val currentRaceInfo = CarDataHub.getInstance().currentRaceInfo()
        currentRaceInfo?.let {
            // topRanking stays -1 when no car has a positive last percent, and in that case no
            // highlight band is placed.
            var topRanking = -1
            var topRankingPercent = 0.0
            val rcList = it.roundCarList

            rcList?.forEachIndexed({ index: Int, rc: RoundCar? ->
                val tracks = rc?.carTracks()
                // A car's progress is the percent of its last track entry; a car with no tracks
                // counts as 0.
                val cTrack = CollectionUtils.get(tracks, (rc?.carTracks()?.size ?: 0) - 1)
                val perc = cTrack?.percent ?: 0.0
                // The strict comparison keeps the earlier index when two cars tie.
                if (perc > topRankingPercent) {
                    topRankingPercent = perc
                    topRanking = index
                }
            })

            rcList?.forEachIndexed { index: Int, rc: RoundCar? ->
                val ivCar = ImageView(context)
                val carId = DisplayUtils.getDrawableResId("car_capture_" + rc?.car)
                ImageLoader.load(context, ivCar, ImageLoader.resourceOf(carId))
                val width = DisplayUtils.dp(context, 100f)
                val height = DisplayUtils.dp(context, 50f)
                val carIconLp = FrameLayout.LayoutParams(width, height)
                // Cars stack vertically: row 0 sits 32.5dp from the top and each following row
                // sits 35dp lower.
                carIconLp.topMargin = DisplayUtils.dp(context, 32.5f) + DisplayUtils.dp(context, 35f) * index
                carIconLp.gravity = Gravity.START
                addView(ivCar, carIconLp)
                val cTrack = CollectionUtils.get(rc?.carTracks(), (rc?.carTracks()?.size ?: 0) - 1)
                val offsetList = cTrack?.percent ?: 0.0
                // Every car is shifted by the leader's shortfall from 1, so the leader always sits
                // at 355dp minus 100dp and the others trail by 355dp times their gap. Example:
                // with the leader at 0.8 and this car at 0.6, the result is 355dp × 0.8 − 100dp =
                // 184dp, which is 71dp behind the leader's 255dp. A fifth of the screen width is
                // then subtracted from both.
                val offsetListMax = (DisplayUtils.dp(355f) * (offsetList + (1 - topRankingPercent)) - DisplayUtils.dp(100f))
                ivCar.translationX = offsetListMax.toFloat() - (ScreenUtils.screenWidth(context) / 5)
                if (topRanking == index) {
                    val highlightHeight: Int
                    val highlightTransY: Int
                    // The car at index 1 gets a shorter band placed lower (25dp tall, 22dp down)
                    // than the others (35dp tall, 12dp down). The band's translationY is the car's
                    // top margin plus this offset, for example 32.5dp + 12dp for index 0.
                    if (topRanking == 1) {
                        highlightHeight = DisplayUtils.dp(25f)
                        highlightTransY = DisplayUtils.dp(22f)
                    } else {
                        highlightHeight = DisplayUtils.dp(35f)
                        highlightTransY = DisplayUtils.dp(12f)
                    }
                    // The band is an existing child with this id, so it must already be in this
                    // layout; here it is only resized and moved.
                    val highlightView: View = findViewById(R.id.view_car_capture_highlight)
                    val highlightLP = highlightView.layoutParams as FrameLayout.LayoutParams?
                    highlightLP?.height = highlightHeight
                    highlightView.layoutParams = highlightLP
                    highlightView.translationY = (carIconLp.topMargin + highlightTransY).toFloat()
                }
            }
        }
    }
}
