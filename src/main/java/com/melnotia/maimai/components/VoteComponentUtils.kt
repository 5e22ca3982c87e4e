/*
 * Forwards vote init, open, close and clear actions to "VoteComponent" through CC and ignores
 * every result.
 */
package com.melnotia.maimai.components

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC

class VoteComponentUtils {
    /**
     * Only initVote supplies the activity as context; openVote, closeVote and clearVote carry no
     * context or parameters.
     */
    companion object { fun initVote(activity: FragmentActivity?) {
        CC.obtainBuilder("VoteComponent").setContext(activity).setActionName("VoteInit").build()
            .call()
    }

        fun openVote() {
            CC.obtainBuilder("VoteComponent").setActionName("VoteOpen").build().call()
        }

        fun closeVote() {
            CC.obtainBuilder("VoteComponent").setActionName("VoteClose").build().call()
        }

        fun clearVote() {
            CC.obtainBuilder("VoteComponent").setActionName("VoteClear").build().call()
        }
    }
}
