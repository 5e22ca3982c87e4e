/*
 * Holds two balances, a regular one and a ticket one, as long values.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class BaijiaBet implements Serializable {
	public long balance;
	public long ticketBalance;
}
