/*
 * Carries the game id and step, an origin piece, the updated piece list and a winner entry, all as
 * public fields.
 */
package com.melnotia.maimai.ludo.notify;

import com.melnotia.maimai.ludo.bean.LudoPiece;
import com.melnotia.maimai.ludo.bean.LudoWinPlayer;

import java.util.List;

/**
 * 棋子移动
 */
public class LudoMoveNotify {

    public long timestamp;

    public long gameId;

    public int gameStep;

    public LudoPiece originChess;

    public List<LudoPiece> chessList;

    public LudoWinPlayer winPlayer;

}
