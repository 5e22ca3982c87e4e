package com.melnotia.maimai.net.http.broadcat;

import java.io.Serializable;

/** One entry of the home broadcast: what a user did (its type one of Broadcast's TYPE_ values). */
public class BroadcastItem implements Serializable {
    public int type;
    public long uid;
    public String nickname;
    public String avatar;
    public String content;
    /** Milliseconds. */
    public long createTime;
}
