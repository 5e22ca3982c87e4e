/*
 * Data holder pairing a playing-game flag with a list of game listing entries.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.List;

public class LudoHotInfo {

    public boolean playingGame;

    public List<LudoGameItem> games;

}
