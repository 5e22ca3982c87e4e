/*
 * A fixed registry of seat emojis filled once in the static initializer. getEmoji scans it for an
 * id, and getEmojis scans it for the entries of one tab.
 */
package com.melnotia.maimai.input.emoji;

import com.dallevex.keke.R;
import com.melnotia.maimai.data.emoji.EmojiInfo;

import java.util.ArrayList;
import java.util.List;

/** The emojis a seat user can show on the seat, by id. */
public final class EmojiManager {
    private static final List<EmojiInfo> EMOJIS = new ArrayList<>();

    static {
        add(1, R.drawable.ic_seat_emoji_smile);
        add(2, R.drawable.ic_seat_emoji_heart);
    }

    private EmojiManager() {
    }

    private static void add(int id, int animRes) {
        EmojiInfo info = new EmojiInfo();
        info.emojiId = id;
        info.animRes = animRes;
        EMOJIS.add(info);
    }

    public static EmojiInfo getEmoji(int id) {
        for (EmojiInfo info : EMOJIS) {
            if (info.emojiId == id) {
                return info;
            }
        }
        // An unknown id gives null, so callers must check the result.
        return null;
    }

    /** The plain emojis (tab 0) or the game emojis (tab 1). */
    public static List<EmojiInfo> getEmojis(int tab) {
        // A new list on each call, so changing it leaves the registry alone.
        List<EmojiInfo> list = new ArrayList<>();
        for (EmojiInfo info : EMOJIS) {
            // Keeps an emoji when both sides agree: tab 0 takes type 0, and any other tab takes
            // every other type; tab 1 with type 0 gives false == true, so it is skipped.
            if ((info.type == 0) == (tab == 0)) {
                list.add(info);
            }
        }
        return list;
    }
}
