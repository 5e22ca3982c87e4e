package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class RelationInfo implements Serializable {
    /**
     * Codes are sparse (0–4, 8, 18), so don't treat type as a dense index or range.
     */
    public static final int TYPE_RELA_NONE = 0;
    public static final int TYPE_RELA_ATTENTION = 1;//关注关系
    public static final int TYPE_RELA_FAN = 2;//粉丝关系
    public static final int TYPE_RELA_FRIEND = 3;//好友关系
    public static final int TYPE_RELA_BAN = 4;//拉黑关系，我拉黑别人
    public static final int TYPE_RELA_BEBAN = 8;//被拉黑关系，别人拉黑我 ，请求的时候不填该字段，若该字段存在 说明请求者和查询者 是拉黑关系
    /**
     * 情人关系
     */
    public static final int TYPE_COUPLES = 18;//情侣关系

    public long uid;
    public long tid;//目标uid
    public int type;//和目标uid的关系

}
