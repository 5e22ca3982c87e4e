/*
 * A player in a game; seat is the key that playerMap and resultMap use.
 */
package com.melnotia.maimai.bigwinner.bean;

import java.io.Serializable;

public class GamePlayer implements Serializable {
    public int seat; // 位置
    public long uid;
    public String nickname;
    public String avatar;
    public long mmid;
}
