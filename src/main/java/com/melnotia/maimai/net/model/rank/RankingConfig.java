package com.melnotia.maimai.net.model.rank;

import java.io.Serializable;
import java.util.List;

/** A ranking card: its kind, layout and its top users. */
public class RankingConfig implements Serializable {
    public int type;
    public int styleType;
    public String name;
    public List<RankUser> users;

    public static class RankUser implements Serializable {
        public long uid;
        public String nickname;
        public String headPortrait;
        public String giftImg;
    }
}
