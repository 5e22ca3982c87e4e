package com.melnotia.maimai.data.emoji;

/**
 * An emoji a seat user sends: its animation, and for a game emoji (type 1 dice, 2 number, 3 coin,
 * 4 rock-paper-scissors; 0 plain) the frames of its possible results.
 */
public class EmojiInfo {
    public int emojiId;
    public int type;
    public int animRes;
    public int[] resultFrames = new int[0];
}
