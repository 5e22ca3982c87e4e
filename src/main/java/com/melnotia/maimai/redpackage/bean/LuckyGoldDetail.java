/*
 * One entry of a draw: a user's nick, avatar and drawn amount.
 */
package com.melnotia.maimai.redpackage.bean;

import java.io.Serializable;

public class LuckyGoldDetail implements Serializable {

    public String nick;

    public long drawAmount;

    public String avatar;

}
