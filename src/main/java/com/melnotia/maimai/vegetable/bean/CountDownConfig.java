/*
 * Serializable holder of three countdown values, named settle, waitBet and showWin.
 */
package com.melnotia.maimai.vegetable.bean;

import java.io.Serializable;

public class CountDownConfig  implements Serializable {

    public int settle;

    public int waitBet;

    public int showWin;
}
