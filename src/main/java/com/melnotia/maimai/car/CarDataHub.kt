package com.melnotia.maimai.car

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.car.bean.CarConfig
import com.melnotia.maimai.car.bean.RaceConfig
import com.melnotia.maimai.car.bean.RaceInfo
import com.melnotia.maimai.car.bean.RoundCar

/**
 * The race's state in the room: the page on the room's top layer, the config fetched once, the
 * current round's info with its start (seconds, on this device's clock) and the loop sounds playing.
 */
class CarDataHub private constructor() {
    companion object {
        private val hub by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CarDataHub() }

        @JvmStatic
        fun getInstance(): CarDataHub = hub
    }

    private var activity: FragmentActivity? = null
    private var fragment: CarFragment? = null

    var raceConfig: RaceConfig? = null
    private var raceInfo: RaceInfo? = null
    var roundStartTime = 0L
        private set

    /** The loop sounds the race asks for, by id (4 the engines, 5 the speed-up); there are no sound files to play. */
    private val playingSounds = HashSet<Int>()

    fun init(activity: FragmentActivity?) {
        this.activity = activity
    }

    /** Adds the race page to the room's top layer, or shows and refreshes the one there. */
    fun open() {
        val activity = activity ?: return
        val transaction = activity.supportFragmentManager.beginTransaction()
        val page = fragment
        if (page == null) {
            val created = CarFragment()
            created.setOnBackPressedListener(object : BaseFragment.OnBackPressedListener {
                override fun onBackPressed(): Boolean {
                    close()
                    return true
                }
            })
            fragment = created
            transaction.add(R.id.fl_room_toplayout, created)
        } else {
            transaction.show(page)
            page.refresh()
        }
        transaction.commitAllowingStateLoss()
    }

    fun close() {
        val page = fragment ?: return
        page.setOnBackPressedListener(null)
        activity?.supportFragmentManager?.beginTransaction()?.remove(page)?.commitAllowingStateLoss()
        fragment = null
        playingSounds.clear()
    }

    fun clear() {
        close()
        activity = null
        raceInfo = null
    }

    fun setRaceInfo(info: RaceInfo?, serverTimeOffset: Long) {
        raceInfo = info
        roundStartTime = (info?.gameTime ?: 0) + serverTimeOffset
    }

    fun getRaceInfo(): RaceInfo? = raceInfo

    fun currentRaceInfo(): RaceInfo? = raceInfo

    fun currentRace(): RaceInfo? = raceInfo

    fun getCarConfig(car: Int): CarConfig? = raceConfig?.carConfigMap?.get(car)

    fun findCar(car: Int?): RoundCar? = raceInfo?.roundCarList?.find { it.car == car }

    fun playSound(id: Int, loop: Boolean) {
        playingSounds.add(id)
    }

    fun stopSound(id: Int) {
        playingSounds.remove(id)
    }
}
