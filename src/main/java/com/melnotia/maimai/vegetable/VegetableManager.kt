/*
 * Process-wide singleton that adds and removes a VegetableFragment in the R.id.fl_room_toplayout
 * container of the activity given to init. init must run before open, close or toggle, which do
 * nothing while no activity is held. Every change of visibility is broadcast through
 * EventPublisher. clear disposes the held disposables and drops the activity and fragment
 * references, so init is needed again afterwards. It also keeps the vegetable info used for id
 * lookups and a stored flag for hiding the reminder.
 */
package com.melnotia.maimai.vegetable

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.storage.PreferenceStore
import com.melnotia.maimai.events.EventPublisher
import com.melnotia.maimai.vegetable.bean.Vegetable
import com.melnotia.maimai.vegetable.bean.VegetableInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.LazyThreadSafetyMode

/**
 * 蔬菜相关的管理类
 */
class VegetableManager private constructor() {
    companion object {
        const val TAG = "VegetableManager"
        /**
         * The SYNCHRONIZED lazy creates the single instance once, on first access from any thread.
         */
        val instance: VegetableManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VegetableManager() }

        const val KEY_HIDE_REMIND = "Key_Vegetable_Hide_Remind"
    }

    private var fragmentActivity: FragmentActivity? = null
    private var compositeDisposable: CompositeDisposable? = null

    private var vegetableFragment: VegetableFragment? = null

    /**
     * 蔬菜信息
     */
    var vegetableInfo: VegetableInfo? = null
    /**
     * 蔬菜当前的状态
     */
    var vegetableState = 1

    fun init(activity: FragmentActivity?) {
        fragmentActivity = activity
    }

    /**
     * 打开蔬菜页面：不存在时添加，已存在时显示并刷新
     */
    fun open() {
        if (fragmentActivity == null) {
            return
        }
        // Closing first keeps at most one VegetableFragment in the container, and posts a false
        // visibility event before the true one below.
        close()

        val fragmentTransaction = fragmentActivity?.supportFragmentManager?.beginTransaction()
        if (vegetableFragment == null) {
            vegetableFragment = VegetableFragment()
            vegetableFragment?.setOnBackPressedListener(object : BaseFragment.OnBackPressedListener {
                override fun onBackPressed(): Boolean {
                    // Back presses close the page and are reported as handled only while both the
                    // activity and the fragment are set.
                    return if (fragmentActivity != null && vegetableFragment != null) {
                        close()
                        true
                    } else {
                        false
                    }
                }
            })

            fragmentTransaction?.add(R.id.fl_room_toplayout, vegetableFragment!!)
            // commitAllowingStateLoss lets the transaction commit even after the activity state
            // has been saved.
            fragmentTransaction?.commitAllowingStateLoss()
        } else {
            if (!vegetableFragment!!.isVisible) {
                fragmentTransaction?.show(vegetableFragment!!)
            }
            vegetableFragment?.refresh()
        }
        EventPublisher.postVegetableVisible(true)
    }

    /**
     * 关闭蔬菜页面，仅在已初始化且页面存在时移除
     */
    fun close() {
        if (fragmentActivity != null && vegetableFragment != null) {
            // The listener is detached first so the removed fragment no longer routes back presses
            // into close.
            vegetableFragment?.setOnBackPressedListener(null)
            fragmentActivity?.supportFragmentManager?.beginTransaction()?.apply {
                remove(vegetableFragment!!)
            }?.commitAllowingStateLoss()
            // Nulling the field marks the page as gone; toggle and the next close depend on this.
            vegetableFragment = null
            EventPublisher.postVegetableVisible(false)
        }
    }

    /**
     * 如果页面不存在，打开，否则关闭
     */
    fun toggle() {
        if (vegetableFragment == null) {
            open()
        } else {
            close()
        }
    }

    fun isHideRemind(): Boolean {
        // Reads the "AppConfig" store with a default of false, so an unset key means the reminder
        // is shown.
        return PreferenceStore.get("AppConfig", KEY_HIDE_REMIND, false) as Boolean
    }

    fun hideRemind() {
        PreferenceStore.put("AppConfig", KEY_HIDE_REMIND, true)
    }

    /**
     * 通过id查找蔬菜信息
     */
    fun findVegetableById(id: Int?): Vegetable? {
        // Returns the first entry whose foodId equals id, or null when the info, the list or a
        // match is missing.
        return vegetableInfo?.foodConfigList?.find { it.foodId == id }
    }

    /**
     * 清除缓存数据
     */
    fun clear() {
        disposeComposite()
        fragmentActivity = null
        vegetableFragment = null
    }

    private fun addObserver(disposable: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it right away, so a new one is
        // created in that case.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    private fun disposeComposite() {
        if (compositeDisposable != null) {
            // The composite stays disposed; addObserver replaces it on the next add.
            compositeDisposable!!.dispose()
        }
    }
}
