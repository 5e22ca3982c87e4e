/*
 * One selectable wait level from the config reply, pairing a display name with the int sendAirdrop
 * posts as waitLevel.
 */
package com.melnotia.maimai.airdrop.model;

public class WaitLevelItem {
    private String name;
    private int waitLevel;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setWaitLevel(int data) {
        this.waitLevel = data;
    }

    public int getWaitLevel() {
        return this.waitLevel;
    }
}
