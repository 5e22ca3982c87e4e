package com.melnotia.maimai.data.emoji;

/** How long a seat's emoji plays, in ms. */
public final class EmojiConstants {
    /** A plain emoji's animation. */
    public static final int ANIM_DURATION = 3000;
    /** A game emoji rolls this long before its result shows. */
    public static final int RESULT_DELAY = 2000;
    /** How long the result stays. */
    public static final int RESULT_DURATION = 3000;

    private EmojiConstants() {
    }
}
