package com.melnotia.maimai.airdrop.model;

/** A user on an airdrop's record. */
public class AirdropDetailsUser {
    private long userid;
    private String nick;
    private String avatar;
    private int gender;
    private long birthday;

    public long getUserid() {
        return userid;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }
}
