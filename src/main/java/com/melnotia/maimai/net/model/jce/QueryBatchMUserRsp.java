/*
 * Serializable response wrapping one Map from Long keys to UserInfo values; the map has no
 * initializer, so it stays null until assigned.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.Map;

public class QueryBatchMUserRsp implements Serializable {

    public Map<Long, UserInfo> mUserInfo; //key mm, value userinfo

}
