/*
 * Holds a round's outcome: result code, amount, each side's point total and card list, and a join
 * flag.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

public class BaijiaResult implements Serializable {
	public int result;
	public long amount;
	public int playerPoint;
	public int bankerPoint;
	public List<BaijiaCard> playerList;
	public List<BaijiaCard> bankerList;
	public boolean join;
}
