package com.melnotia.maimai.redpackage

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.IComponent
import com.billy.cc.core.component.O0000O0o

/**
 * Routes three actions to RedPackageManager; every action, known or not, gets a reply through
 * CC.O000000o before onCall returns false.
 */
class RedPackageComponent : IComponent {

    companion object {
        private const val TAG = "RedPackageManager-RedPackageComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.O00000Oo()
        val actionName = cc?.O00000o0()
        // A null cc gives a null action name and falls to else, so the cc!! in the named branches
        // never meets null.
        when (actionName) {
            "RedPackageInit" -> {
                if (context is FragmentActivity) {
                    // The value under "RedPackageInit" must be a ViewGroup, or this cast throws.
                    val actionContainer = cc!!.O00000o0("RedPackageInit") as ViewGroup
                    RedPackageManager.get().init(
                        context as FragmentActivity,
                        actionContainer
                    )
                }
                // Replies even when init was skipped because context is not a FragmentActivity.
                CC.O000000o(
                    cc!!.O0000Oo0(),
                    O0000O0o.O00000Oo()
                )
                return false
            }
            "RedPackageCreate" -> {
                RedPackageManager.get().create()
                CC.O000000o(
                    cc!!.O0000Oo0(),
                    O0000O0o.O00000Oo()
                )
                return false
            }
            "RedPackageClear" -> {
                RedPackageManager.get().clear()
                CC.O000000o(
                    cc!!.O0000Oo0(),
                    O0000O0o.O00000Oo()
                )
                return false
            }
            else -> {
                // cc may be null here, hence ?.
                CC.O000000o(
                    cc?.O0000Oo0(),
                    O0000O0o.O00000Oo()
                )
                return false
            }
        }
    }


    override fun getName(): String {
        return "RedPackageComponent"
    }

}
