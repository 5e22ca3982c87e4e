/*
 * Relationship entry with an integer type, the target UserInfo and a gift id.
 */
package com.melnotia.maimai.net.model.jce;

public class UserRelationship {
    public int type;
    public UserInfo target;
    public long giftId;

    public String getShipName() {
        if(type==1){

        }
        return "Couple";
    }
}
