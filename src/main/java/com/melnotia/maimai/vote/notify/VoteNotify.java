/*
 * Carries a vote update for one game: its state value and the current ranking of voters.
 */
package com.melnotia.maimai.vote.notify;

import com.melnotia.maimai.vote.bean.VoteUser;

import java.io.Serializable;
import java.util.List;

public class VoteNotify implements Serializable {
    public long gameId;
    public int state;
    public List<VoteUser> rankList;
}
