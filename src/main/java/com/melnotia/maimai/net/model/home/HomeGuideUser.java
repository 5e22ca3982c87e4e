package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

public class HomeGuideUser implements Serializable {
    public long uid;
    public String nickname;
    public String avatar;
    public int gender;
    public long birthday;
    public String welcomeMsg;
    /** The room the user is in, which the guide card enters. */
    public long currentRoomId;
}
