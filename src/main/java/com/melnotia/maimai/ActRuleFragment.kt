/*
 * Shows the activity rules as a bottom dialog of up to four images whose addresses come from the
 * server. The rule request starts once the view exists. A successful response goes to showRules,
 * which places each address in a fixed image slot by its position in the list. The back button
 * closes the dialog.
 */
package com.melnotia.maimai

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.melnotia.maimai.base.ResponseCallback
import com.melnotia.maimai.golddraw.R
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.ui.glide.ImageLoader2
import kotlin.jvm.JvmStatic

class ActRuleFragment : BottomDialog() {
    companion object Factory {
        @JvmStatic
        fun create(): ActRuleFragment {
            // The arguments bundle is attached empty, so onCreate finds no values to read.
            val fragment = ActRuleFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_act_rule
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss lets the back button close the dialog even after the host has
        // saved its state.
        requireView().findViewById<ImageView>(R.id.back_btn)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Loading starts here rather than in onCreate because showRules looks its image views up
        // through the fragment's view.
        loadRules()
    }

    private fun loadRules() {
        MaiMaiAgent.getGDrule()
            .subscribe(object : ResponseCallback<HttpResponse<List<String>>>() {
                override fun onSuccess(data: HttpResponse<List<String>>?) {
                    showRules(data)
                }
            })
    }

    private fun showRules(data: HttpResponse<List<String>>?) {
        // A null response or a null list ends here, leaving every rule slot empty.
        val rules = data?.data ?: return
        for ((index, rule) in rules.withIndex()) {
            // Position picks the slot: a list of three fills rule1 to rule3 and leaves rule4
            // empty, while a fifth or later entry matches no branch and is dropped.
            when (index) {
                0 -> ImageLoader2.load(activity, view?.findViewById<ImageView>(R.id.rule1), rule)
                1 -> ImageLoader2.load(activity, view?.findViewById<ImageView>(R.id.rule2), rule)
                2 -> ImageLoader2.load(activity, view?.findViewById<ImageView>(R.id.rule3), rule)
                3 -> ImageLoader2.load(activity, view?.findViewById<ImageView>(R.id.rule4), rule)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
