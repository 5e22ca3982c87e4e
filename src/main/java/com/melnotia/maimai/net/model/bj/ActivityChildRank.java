/*
 * Holds one entry inside a ranking: user id, avatar, nickname and amount.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class ActivityChildRank implements Serializable {
	public long uid;
	public String avatar;
	public String nick;
	public long amount;
}
