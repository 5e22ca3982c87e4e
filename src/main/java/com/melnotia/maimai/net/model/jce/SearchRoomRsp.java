/*
 * Serializable result holding two SearchRoomInfo lists, vADs and vRooms, plus two int timing
 * fields and an int match count.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class SearchRoomRsp implements Serializable {
    public int iAllUseMs;    // 广告访问总消耗的毫秒数
    public List<SearchRoomInfo> vADs;
    public int iUseMs;                   //聊天访问总消耗的毫秒数
    public int iMatchNum;                //匹配总数
    public List<SearchRoomInfo> vRooms;    // 搜索到到的房间信息
}
