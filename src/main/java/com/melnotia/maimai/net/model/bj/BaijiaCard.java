/*
 * Holds one card as two int codes, a number and a color.
 */
package com.melnotia.maimai.net.model.bj;

import java.io.Serializable;

public class BaijiaCard implements Serializable {
	public int number;
	public int color;
}
