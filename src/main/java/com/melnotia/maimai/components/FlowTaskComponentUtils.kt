/*
 * Initialises and clears the component named "FlowTaskComponent" over CC, and init also hands it a
 * parent view.
 */
package com.melnotia.maimai.components

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class FlowTaskComponentUtils{
    companion object {

        fun initFlowTask(activity: FragmentActivity?, flowTaskParentView: FrameLayout?) {
            CC.obtainBuilder("FlowTaskComponent").setContext(activity)
                    .setActionName("FlowTaskInit").addParam("FlowTaskInit", flowTaskParentView).build().call()
        }

        fun clearFlowTask() {
            CC.obtainBuilder("FlowTaskComponent").setActionName("FlowTaskClear").build().call()
        }
    }
}
