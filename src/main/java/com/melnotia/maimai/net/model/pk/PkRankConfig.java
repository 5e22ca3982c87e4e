/*
 * Entry settings: a show flag, url, name and timeStr text, and a list of PKUserInfo.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class PkRankConfig implements Serializable{

    public boolean show;
    public String url;
    public String name;
    public String timeStr;

    public List<PKUserInfo> users;
}
