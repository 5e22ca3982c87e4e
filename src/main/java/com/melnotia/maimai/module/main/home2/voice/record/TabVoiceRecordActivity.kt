/*
 * Hosts TabVoiceRecorderFragment in the activity_voice_record layout. start builds and launches
 * the Intent, getLayoutId names the layout resource, and onCreate puts the fragment into the
 * layout_voice_fragment container once super.onCreate has run.
 */
package com.melnotia.maimai.module.main.home2.voice.record

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.ui.StatusBarUtils

class TabVoiceRecordActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, TabVoiceRecordActivity::class.java)
            // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK,
            // because that context has no task to launch into.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_record
    }

    override fun useImmersionMode() : Boolean {
        // This uses the same fixed status bar colour as the list screen. It needs comm_title_ll to
        // exist in activity_voice_record.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#262250"), findViewById<View>(R.id.comm_title_ll))
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ft = supportFragmentManager.beginTransaction();
        // The transaction commits even if state was already saved. It can then be dropped on
        // restore.
        ft.replace(R.id.layout_voice_fragment, TabVoiceRecorderFragment(), "TabVoiceRecorderFragment");
        ft.commitAllowingStateLoss()
    }

}
