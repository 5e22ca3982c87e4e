/*
 * Binds each skill-name string to the tv_name text view of one grid item row.
 */
package com.melnotia.maimai.module.user.hostskill

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallevex.keke.R
import com.melnotia.maimai.base.PTBaseAdapter

class SkillRecommendAdapter(layoutResId: Int) :
    PTBaseAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        super.convert(helper, item)
        // If the row has no tv_name view nothing is set; a null item clears the text.
        helper?.getViewOrNull<TextView>(R.id.tv_name)?.text = item
    }
}
