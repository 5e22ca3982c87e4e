/*
 * Serializable record of a relationship between a visitor and a target UserInfo, with a relation
 * value, an int type and a gift id.
 */
package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.jce.UserInfo;

import java.io.Serializable;

public class RelationshipDetails implements Serializable {
    /**
     * uid
     */
    public UserInfo visitor;
    /**
     * 情人对象
     */
    public UserInfo target;
    /**
     * 关系亲密度
     */
    public long relationValue;
    /**
     * 关系类型
     */
    public int type;
    /**
     * 礼物id
     */
    public long giftId;
}
