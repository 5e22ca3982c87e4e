package com.melnotia.maimai.components

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.O00000o0

class FlowTaskComponentUtils{
    companion object {

        /**
         * The parent view goes under the key "FlowTaskInit", the same string as the action name,
         * and the activity is passed as well.
         */
        fun initFlowTask(activity: FragmentActivity?, flowTaskParentView: FrameLayout?) {
            O00000o0.O000000o("FlowTaskComponent").O000000o(activity)
                    .O000000o("FlowTaskInit").O000000o("FlowTaskInit", flowTaskParentView).O00000o().O0000oOo()
        }

        fun clearFlowTask() {
            O00000o0.O000000o("FlowTaskComponent").O000000o("FlowTaskClear").O00000o().O0000oOo()
        }
    }
}
