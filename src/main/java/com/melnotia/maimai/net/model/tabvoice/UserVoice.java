/*
 * Serializable bag of public fields for a user with a voice entry: profile data, photos, like
 * state and count, relation code, and room presence with its room id.
 */
package com.melnotia.maimai.net.model.tabvoice;

import com.melnotia.maimai.net.model.jce.UsrPhoto;

import java.io.Serializable;
import java.util.List;

public class UserVoice implements Serializable {
    public String avatar;
    public int birthday;
    public boolean like;
    public String voice;
    public int gender;
    public List<UsrPhoto> photos;
    public int likes;
    public int rela;
    public String nickname;
    public boolean inRoom;
    public long roomId;
    public long uid;
}
