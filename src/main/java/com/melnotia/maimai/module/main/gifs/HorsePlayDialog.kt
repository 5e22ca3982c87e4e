package com.melnotia.maimai.module.main.gifs

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseDialog
import com.melnotia.maimai.net.model.HorseInfo
import com.melnotia.maimai.ui.glide.ImageLoader2

/** Shows a mount (horse) reward: its name and its effect. */
class HorsePlayDialog : BaseDialog() {
    override fun getLayoutId() = R.layout.dialog_horse_play

    override fun canceledOnTouchOutside() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val horse = arguments?.getSerializable("horse") as HorseInfo?
        view.findViewById<TextView>(R.id.horse_name).text = horse?.name
        ImageLoader2.load(context, view.findViewById<ImageView>(R.id.horse_effect), horse?.androidUrl ?: horse?.effectUrl)
    }

    companion object {
        @JvmField
        val launcher = Companion

        @JvmStatic
        fun show(fm: FragmentManager?, horse: HorseInfo?) {
            if (fm == null || horse == null) return
            val dialog = HorsePlayDialog()
            dialog.arguments = Bundle().apply { putSerializable("horse", horse) }
            dialog.showAllowingStateLoss(fm, "HorsePlayDialog")
        }
    }
}
