/*
 * Serializable page data for a fan group: host and user details, join options, and the authHost,
 * joined and oneself flags.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;
import java.util.List;

public class RegimentInfo implements Serializable {

    public boolean authHost;
    public boolean joined;
    public boolean oneself;

    public FansGroupHostInfo fansGroupHostInfo;
    public FansGroupUserInfo fansGroupUserInfo;
    public List<JoinTypeInfo> joinTypeInfos;

}
