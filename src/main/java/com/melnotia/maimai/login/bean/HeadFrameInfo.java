/*
 * Plain serializable holder for one head frame entry: an id, a name, a money amount, three URL
 * strings, several int settings, a level and a toUrl. It performs no checks or conversions. Each
 * field keeps Java's default of 0 or null until its setter runs, and each getter returns whatever
 * was last set. LoginSetUserRsp carries one instance.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class HeadFrameInfo implements Serializable {

    private long id;
    private String name;
    private long money;
    private String gUrl;

    private String iosGUrl;
    private String hUrl;
    private int type;
    private int validDay;
    private int mode;

    private int level;
    private String toUrl;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    /**
     * The accessor names keep the field's lowercase first letter (getgUrl, gethUrl). Callers
     * depend on these exact spellings, so renaming them to the getGUrl style changes the class's
     * public methods.
     */
    public String getgUrl() {
        return gUrl;
    }

    public void setgUrl(String gUrl) {
        this.gUrl = gUrl;
    }

    public String getIosGUrl() {
        return iosGUrl;
    }

    public void setIosGUrl(String iosGUrl) {
        this.iosGUrl = iosGUrl;
    }

    public String gethUrl() {
        return hUrl;
    }

    public void sethUrl(String hUrl) {
        this.hUrl = hUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValidDay() {
        return validDay;
    }

    public void setValidDay(int validDay) {
        this.validDay = validDay;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getToUrl() {
        return toUrl;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
