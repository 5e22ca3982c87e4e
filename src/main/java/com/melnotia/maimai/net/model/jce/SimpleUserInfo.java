/*
 * Lightweight user profile holding id, avatar, nickname, gender, kitoId, chat bubble and display
 * titles, which can be turned into a RoomUserInfo.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.util.List;

public class SimpleUserInfo {

    public long uid;        //用户ID
    public String avatar;   //用户头像
    public String nickname; //用户名
    public int gender;      //用户性别
    public long kitoId;     //用户kitoId
    public long chatBubbleId;//聊天气泡ID
    public List<UserIconBean> displayTitles;

    /**
     * Copies uid, nickname, avatar, bubble id and titles into a new RoomUserInfo; the title list
     * is shared by reference, not duplicated.
     */
    public RoomUserInfo toRoomUserInfo() {
        RoomUserInfo userInfo = new RoomUserInfo();
        userInfo.lUid = this.uid;
        userInfo.sNickName = this.nickname;
        userInfo.sAvatar = this.avatar;
        userInfo.chatBubbleId = this.chatBubbleId;
        userInfo.displayTitles = this.displayTitles;

        return userInfo;
    }
}
