/*
 * An immutable pairing of a seat number with the emoji to show on it, both set in the constructor.
 */
package com.melnotia.maimai.module.expression;

import com.melnotia.maimai.data.emoji.EmojiInfo;

/** An emoji shown on a seat. */
public class SeatExpression {
    public final int seatId;
    public final EmojiInfo emoji;

    public SeatExpression(int seatId, EmojiInfo emoji) {
        this.seatId = seatId;
        this.emoji = emoji;
    }
}
