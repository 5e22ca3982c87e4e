/*
 * Carries the display and pricing data of one host in public fields: identity strings, a long
 * price, online state, a list of UsrPhoto from the jce package, and voice length and URL.
 */
package com.melnotia.maimai.net.model.live;

import com.melnotia.maimai.net.model.jce.UsrPhoto;

import java.io.Serializable;
import java.util.List;

public class HostItem implements Serializable {

    public long uid;
    public String nick;
    public String avatar;
    public String country;
    public String avgScore;
    public long price;
    /**
     * birthday is held as a plain int, not as a date type.
     */
    public int birthday;
    public int gender;
    public boolean online;

    public List<UsrPhoto> photos;

    // 语音信息
    public int voiceDuration;
    public String voiceUrl;
}
