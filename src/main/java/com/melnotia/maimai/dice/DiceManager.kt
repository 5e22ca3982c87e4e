/*
 * Keeps one process-wide manager that adds or removes a DiceFragment in the container of the
 * FragmentActivity given to init. It publishes true or false through EventPublisher when the panel
 * opens or closes. init must run first, because open and close return early while no activity is
 * held. It also registers the dice-result notify type and keeps a hide-reminder flag in
 * preferences.
 */
package com.melnotia.maimai.dice

import androidx.fragment.app.FragmentActivity
import com.melnotia.maimai.base.BaseFragment
import com.melnotia.maimai.common.storage.PreferenceStore
import com.melnotia.maimai.notify.NotifyRegistry
import com.melnotia.maimai.dice.notify.DiceResultNotify
import com.melnotia.maimai.events.EventPublisher
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class DiceManager private constructor() {
    companion object {
        const val TAG = "DiceManager"

        const val KEY_HIDE_REMIND = "KEY_HIDE_REMIND"

        private const val NOTIFY_DICE_RESULT = 120020L


        /**
         * The synchronized lazy delegate creates a single instance even under concurrent first
         * access.
         */
        val instance: DiceManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DiceManager()
        }
    }


    private var fragmentActivity: FragmentActivity? = null
    private var compositeDisposable: CompositeDisposable? = null

    private var diceFragment: DiceFragment? = null

    /**
     * Passing null makes later open and close calls no-ops. Each call registers the notify again
     * under the same id.
     */
    fun init(activity: FragmentActivity?) {
        fragmentActivity = activity
        registerNotify()
    }

    fun open() {
        // Any panel already shown is removed first, so a held activity always gets a freshly
        // created fragment.
        close()
        val fragment = fragmentActivity ?: return
        val transaction = fragment.supportFragmentManager.beginTransaction()
        if (diceFragment == null) {
            diceFragment = DiceFragment().also { fragment ->
                fragment.setOnBackPressedListener(object : BaseFragment.OnBackPressedListener {
                    // Consumes the back press by closing the panel while both references are set.
                    override fun onBackPressed(): Boolean {
                        if (fragmentActivity != null && diceFragment != null) {
                            close()
                            return true
                        }
                        return false
                    }
                })
                transaction.add(R.id.fl_room_toplayout, fragment)
                // Allows the commit after state is saved, at the risk of losing it on restore.
                transaction.commitAllowingStateLoss()
            }
        } else {
            diceFragment?.let { f ->
                if (!f.isVisible) transaction.show(f)
                f.show()
            }
        }
        EventPublisher.publish(true)
    }

    /**
     * Returns without publishing when there is no activity or no panel.
     */
    fun close() {
        val fragment = fragmentActivity ?: return
        val theFragment = diceFragment ?: return
        // The listener is detached first so the removed fragment can no longer trigger close.
        theFragment.setOnBackPressedListener(null)
        val transaction = fragment.supportFragmentManager.beginTransaction()
        transaction.remove(theFragment)
        transaction.commitAllowingStateLoss()
        diceFragment = null
        EventPublisher.publish(false)
    }

    fun toggle() {
        // The choice depends only on diceFragment, so toggle opens the panel after clear.
        if (diceFragment == null) open() else close()
    }

    fun isHideRemind(): Boolean {
        // Defaults to false. The cast throws if a non-Boolean value is stored under the key.
        return PreferenceStore.read(
                "AppConfig",
                DiceManager.KEY_HIDE_REMIND,
                false) as Boolean
    }

    fun setHideRemind() {
        PreferenceStore.write("AppConfig", KEY_HIDE_REMIND, true)
    }

    private fun registerNotify() {
        NotifyRegistry.register(NOTIFY_DICE_RESULT, DiceResultNotify::class.java)
    }

    /**
     * Drops the references but does not remove a shown fragment or publish anything.
     */
    fun clear() {
        disposeComposite()
        fragmentActivity = null
        diceFragment = null
    }


    private fun addObserver(observer: Disposable) {
        // A disposed CompositeDisposable disposes anything added to it, so a new one replaces it.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(observer)
    }

    private fun disposeComposite() {
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
        }
    }

}
