package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

public class HomeGuideUser implements Serializable {
    public long uid;
    public String nickname;
    public String avatar;
    public int gender;
    public long birthday;
    public String welcomeMsg;
}
