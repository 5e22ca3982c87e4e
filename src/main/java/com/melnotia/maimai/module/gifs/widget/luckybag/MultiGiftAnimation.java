/*
 * Shows a lucky gift's prize list and closes itself SHOW_MS after the last update. The text builds
 * up across notifies: the constructor and each update append that notify's prizes. update also
 * replaces the gift info with the newest notify and, once the view exists, refreshes the text and
 * restarts the close timer.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.module.gift.GiftCache;
import com.melnotia.maimai.module.gifs.pojo.GiftInfoEntry;
import com.melnotia.maimai.module.gifs.widget.BaseGiftAnimation;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * A lucky gift's bag: who won which prize. A new notify of the same lucky gift adds its prizes and
 * keeps the bag open longer.
 */
public class MultiGiftAnimation extends BaseGiftAnimation {
    static final long SHOW_MS = 3000;
    private GiftInfoEntry giftInfo;
    private TextView text;
    private final StringBuilder prizes = new StringBuilder();
    /**
     * Held in a field so the same Runnable instance can be removed and posted again to keep the
     * bag open.
     */
    private final Runnable end = this::stop;

    public MultiGiftAnimation(Context context, MultiGiftNotify notify) {
        super(context);
        giftInfo = new GiftInfoEntry(notify);
        addPrizes(notify);
    }

    public GiftInfoEntry getGiftInfo() {
        return giftInfo;
    }

    public void update(MultiGiftNotify notify) {
        giftInfo = new GiftInfoEntry(notify);
        addPrizes(notify);
        // Before play has created the view, the prizes are only collected; createView then shows
        // them all and starts the timer.
        if (text != null) {
            text.setText(prizes);
            text.removeCallbacks(end);
            text.postDelayed(end, SHOW_MS);
        }
    }

    private void addPrizes(MultiGiftNotify notify) {
        if (notify.luckyGifts == null) {
            return;
        }
        for (MultiGiftNotify.UserLuckyGift prize : notify.luckyGifts) {
            RoomUserInfo user = notify.getAccepterByUid(prize.uid);
            Gift gift = GiftCache.getGift(prize.giftId);
            // Lines are joined with newlines, none before the first. A winner or gift that is not
            // found gives an empty name rather than dropping the line.
            if (prizes.length() > 0) {
                prizes.append('\n');
            }
            prizes.append(ResourceUtils.getString(R.string.gift_lucky_prize, user == null ? "" : user.sNickName,
                    gift == null ? "" : gift.getGiftName(), prize.giftNum));
        }
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_luckybag, container, false);
        text = view.findViewById(R.id.tv_gift_luckybag);
        text.setText(prizes);
        text.postDelayed(end, SHOW_MS);
        return view;
    }
}
