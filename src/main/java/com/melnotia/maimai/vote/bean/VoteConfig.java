/*
 * Groups a vote's default gift with two integer lists, the per-vote amounts and the end-after
 * seconds values, in one serializable bean.
 */
package com.melnotia.maimai.vote.bean;

import java.io.Serializable;
import java.util.List;

public class VoteConfig implements Serializable {

    public VoteDefaultGift voteDefaultGift;
    public List<Integer> perVoteNumList;
    public List<Integer> endAfterSecondList;
}
