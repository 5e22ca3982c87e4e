/*
 * Holds a snapshot of one game round: countdown, round number, balances, stage, the user's bets,
 * past result codes, the current BaijiaResult, open hours and flags.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;
import java.util.List;

/**
 * 详情
 */

public class BaijiaInfo implements Serializable {
	public int countDown;
	public String icon;
	public String url;
	public long balance;
	public long ticketBalance;
	public int state; //0-投注阶段，1-开牌阶段，2-派彩阶段
	public int round;
	public int serverTime;
	public List<BaijiaUserBet> betResultList;
	public List<Integer> resultList;
	public BaijiaResult result;
	public int startHour;
	public int endHour;
	public boolean showTicket;
	public boolean open;
	public long income;
	public int gameTime;
}
