/*
 * Holds one past round: its number, time, win flag, result code, bets and amount.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

public class BaijiaRecord implements Serializable {
	public int round;
	public int gameTime;
	public boolean win;
	public int result;
	public List<BaijiaUserBet> betResultList;
	public long amount;
}
