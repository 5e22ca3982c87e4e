/*
 * Serializable result with the same shape as the room search: two SearchUsrInfo lists, vADs and
 * vUsrs, two timing ints and a match count.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class SearchUsrRsp implements Serializable {
    public int iAllUseMs;                  // 广告访问总消耗的毫秒数
    public List<SearchUsrInfo> vADs;
    public int iUseMs;                    // 聊天访问总消耗的毫秒数
    public int iMatchNum;                 // 匹配总数

    public List<SearchUsrInfo> vUsrs;    // 用户列表
}
