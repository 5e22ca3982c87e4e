/*
 * Exposes VegetableManager actions to the CC component framework by action name. onCall maps each
 * known action to the matching singleton call. It then sends a success result for the call id,
 * whether the action matched, took effect or was ignored.
 */
package com.melnotia.maimai.vegetable

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

/**
 * 暴露给cc用于调用蔬菜的方法
 */
class VegetableComponent : IComponent {

    companion object {

        private const val TAG = "VegetableComponent"
    }

    override fun onCall(cc: CC?): Boolean {
        val context: Context? = cc?.getContext()
        when (cc?.getActionName()) {
            "VegetableInit" ->       //初始化
                if (context is FragmentActivity) {
                    VegetableManager.instance.init(context)
                }
            "VegetableOpen" ->
                // open close toggle 需要在init之后调用
                VegetableManager.instance.open()
            "VegetableClear" ->     //清除缓存
                VegetableManager.instance.clear()
            "VegetableClose" -> VegetableManager.instance.close()
        }
        //只需要开始调用了，就认为是成功的
        CC.sendCCResult(cc?.getCallId(), CCResult.success())

        // The result has already been sent above before this return.
        return false
    }

    override fun getName(): String {
        return TAG
    }
}
