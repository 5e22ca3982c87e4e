/*
 * Pairs one int result code with an int times value.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class BaijiaConfigResult implements Serializable {
	public int result;
	public int times;
}
