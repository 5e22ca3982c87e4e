/*
 * Loads each of the four seat effects from the app's assets on its first request and keeps it for
 * the process's life. The getters are synchronized on the singleton, so two threads cannot parse
 * the same file at once. A failed read throws and stores nothing, so the next call tries again.
 */
package com.melnotia.maimai.tarot.effect;

import com.melnotia.maimai.common.AppGlobals.AppContext;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.IOException;
import java.io.InputStream;

/** The seats' effects, read once each from the app's assets (tarot/NAME.svga). */
public final class TarotEffectManager {
    private static final TarotEffectManager INSTANCE = new TarotEffectManager();
    private SVGAVideoEntity safeFlip, deathFlip, win, end;

    public static TarotEffectManager getInstance() {
        return INSTANCE;
    }

    public synchronized SVGAVideoEntity getSafeFlipEffect() throws IOException {
        return safeFlip != null ? safeFlip : (safeFlip = read("safe_flip"));
    }

    public synchronized SVGAVideoEntity getDeathFlipEffect() throws IOException {
        return deathFlip != null ? deathFlip : (deathFlip = read("death_flip"));
    }

    public synchronized SVGAVideoEntity getWinEffect() throws IOException {
        return win != null ? win : (win = read("win"));
    }

    public synchronized SVGAVideoEntity getEndEffect() throws IOException {
        return end != null ? end : (end = read("end"));
    }

    private static SVGAVideoEntity read(String name) throws IOException {
        // try-with-resources closes the asset stream whether parsing succeeds or throws. For
        // example, "win" opens tarot/win.svga.
        try (InputStream in = AppContext.get().getAssets().open("tarot/" + name + ".svga")) {
            return new SVGAVideoEntity(in);
        }
    }
}
