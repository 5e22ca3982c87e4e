/*
 * Serializable record tying a goods id to a typed string value; the four TYPE_ constants are the
 * codes the type field holds, as its comment lists.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class LightWave implements Serializable {

    public static final int TYPE_PURE = 1;
    public static final int TYPE_LOCAL = 2;
    public static final int TYPE_SEQUENCE = 3;
    public static final int TYPE_SVGA = 4;

    /**
     * 商品id
     */
    public long goodsId;
    /** 类型 1：纯文字  2：本地光波配置类  3：序列帧  4：svga*/
    public int type;
    /** 值*/
    public String value;

}
