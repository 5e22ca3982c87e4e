/*
 * Hosts TabVoiceFragment in the activity_voice layout. start builds and launches the Intent,
 * getLayoutId names the layout resource, and onCreate puts the fragment into the
 * layout_voice_fragment container once super.onCreate has run.
 */
package com.melnotia.maimai.module.main.home2.voice.list

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.ui.StatusBarUtils

class TabVoiceActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, TabVoiceActivity::class.java)
            // An Application context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice
    }

    override fun useImmersionMode() : Boolean {
        // The comm_title_ll view must already be in the inflated layout for findViewById to find
        // it.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#262250"), findViewById<View>(R.id.comm_title_ll))
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ft = supportFragmentManager.beginTransaction();
        // The tag lets the fragment be found by name later. commitAllowingStateLoss commits even
        // after state has been saved, but the transaction may be lost on restore.
        ft.replace(R.id.layout_voice_fragment, TabVoiceFragment(), "TabVoiceFragment");
        ft.commitAllowingStateLoss()
    }

}
