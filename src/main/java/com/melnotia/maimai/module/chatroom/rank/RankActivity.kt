/*
 * Sets up a two-column grid, binds RankAdapter to it and fills it once from RankUtils.getData when
 * the activity is created. The page needs no extras, so start() only needs a Context.
 */
package com.melnotia.maimai.module.chatroom.rank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallevex.keke.R
import com.melnotia.maimai.base.BaseActivity
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.BaseObserver
import com.melnotia.maimai.net.model.rank.RankingConfig

/** The rankings page (opened from the home list's rank header): a card per ranking, two a row. */
class RankActivity : BaseActivity() {
    val adapter = RankAdapter()

    override fun getLayoutId(): Int = R.layout.activity_rank

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<android.view.View>(R.id.iv_rank_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rcv_rank)
        list.layoutManager = GridLayoutManager(this, 2)
        // The adapter is bound before the data arrives, so the later setNewInstance call shows the
        // cards directly.
        adapter.bindToRecyclerView(list)
        RankUtils.getData(object : BaseObserver<List<RankingConfig>>() {
            override fun onSuccess(data: List<RankingConfig>?) {
                // A null result is passed on as null; otherwise the list is copied into a mutable
                // one for the adapter.
                adapter.setNewInstance(data?.toMutableList())
            }

            // A failure is ignored, so the grid stays empty with no message.
            override fun onFailure(e: BaseException?) {
            }
        })
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RankActivity::class.java))
        }
    }
}
