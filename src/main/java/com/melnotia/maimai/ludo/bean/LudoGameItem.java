/*
 * Data holder for one game listing entry: room ids, name, cover, country icon, user count, status,
 * game id and golds.
 */
package com.melnotia.maimai.ludo.bean;

public class LudoGameItem {

    public long roomId;

    public long roomNum;

    public String roomName;

    public int roomUserNum;

    public int status;

    public String roomCoverUrl;

    public String roomCountryIcon;

    public long gameId;

    public int golds;
}
