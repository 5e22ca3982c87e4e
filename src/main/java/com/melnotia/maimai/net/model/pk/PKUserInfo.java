/*
 * One entry of PkRankConfig.users: a headPortrait string and an int ranking.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

public class PKUserInfo implements Serializable{

    public String headPortrait;
    public int ranking;

}
